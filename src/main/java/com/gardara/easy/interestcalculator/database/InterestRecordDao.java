/*
 * Keeps INTEREST_RECORDS and SYNC_STATUS_TABLE in step. Every write to a record is followed by a
 * call to SyncStatusDao: insert adds a tracking row with update type 1 and sync status 0, update
 * sets type 2, deleteById sets type 3, and deleteAll resets the tracking table. The two writes run
 * one after the other outside any transaction. getAll maps rows to CalculationSavingRecord the
 * same way HistoryDao does, and adds the interim count, remarks, city and rUID.
 */
package com.gardara.easy.interestcalculator.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.utils.IndianNumberFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InterestRecordDao {

    private final SQLiteDatabase database;

    private final SyncStatusDao syncStatusDao;

    public InterestRecordDao(Context context) {
        SavedRecordDbHelper dbHelper = SavedRecordDbHelper.getInstance(context);
        // Get a database writable instance
        database = dbHelper.getWritableDatabase();
        // Built from the same context, so it gets the same singleton helper and writes to the same
        // database.
        syncStatusDao = new SyncStatusDao(context);
        NumberFormat formatter = NumberFormat.getInstance(new Locale("en", "IN"));
    }

    @SuppressLint("Range")
    public List<CalculationSavingRecord> getAll() {

        final String selectALl = "SELECT " + " * FROM " + "INTEREST_RECORDS";
        final Cursor cursor = database.rawQuery(selectALl, null);
        List<CalculationSavingRecord> recordList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                CalculationSavingRecord record = new CalculationSavingRecord();
                record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                record.setRecordName(cursor.getString(cursor.getColumnIndex("rName")));
                record.setTotal(IndianNumberFormatter.formatNumber( "" + cursor.getFloat(cursor.getColumnIndex("fAmount"))));
                record.setPrincipalAmount(IndianNumberFormatter.formatNumber( "" +cursor.getFloat(cursor.getColumnIndex("pAmount"))));
                record.setGivenDate(cursor.getString(cursor.getColumnIndex("gDate")));
                record.setReturnDate(cursor.getString(cursor.getColumnIndex("rDate")));
                record.setInterest(IndianNumberFormatter.formatNumber( "" +cursor.getFloat(cursor.getColumnIndex("iAmount"))));
                record.setInterestRate("" + cursor.getFloat(cursor.getColumnIndex("iRate")));
                record.setDuration("" + cursor.getString(cursor.getColumnIndex("tDuration")));
                record.setCompoundMonths("" + cursor.getString(cursor.getColumnIndex("iCompMonths")));
                // interim_records is written by update but never by insert, so a new row starts at
                // the column default of 0.
                record.setInterimPayCount(cursor.getInt(cursor.getColumnIndex("interim_records")));
                record.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                record.setCity(cursor.getString(cursor.getColumnIndex("city")));
                // rUID is read back into the record's timestamp field, the same field insert
                // writes from.
                record.setTimestamp(cursor.getString(cursor.getColumnIndex("rUID")));
                record.setCompound(cursor.getInt(cursor.getColumnIndex("iType")) == 1);
                record.setRateInRupees(cursor.getInt(cursor.getColumnIndex("iRupee")) == 1);
                recordList.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return recordList;
    }

    public boolean insert(CalculationSavingRecord record) {

        ContentValues cv = new ContentValues();
        cv.put("rName", record.getRecordName());
        cv.put("pAmount", record.getPrincipalAmount());
        cv.put("iRate", record.getInterestRate());
        cv.put("gDate", record.getGivenDate());
        cv.put("rDate", record.getReturnDate());
        cv.put("iAmount", record.getInterest());
        cv.put("fAmount", record.getTotal());
        cv.put("tDuration", record.getDuration());
        cv.put("iCompMonths", record.getCompoundMonths());
        cv.put("remarks", record.getRemarks());
        cv.put("city", record.getCity());
        // rUID has no default on a fresh schema, so getTimestamp must be non-null. The same value
        // becomes the sync row's saved_record_uid.
        cv.put("rUID", record.getTimestamp());
        if (record.isCompound()) {
            cv.put("iType", 1);
        } else {
            cv.put("iType", 0);
        }
        if (record.isRateInRupees()) {
            cv.put("iRupee", 1);
        } else {
            cv.put("iRupee", 0);
        }
        // SQLiteDatabase.insert returns the new _id, or -1 if the row could not be written.
        long dbId = database.insert("INTEREST_RECORDS", null, cv);
        Log.d("DB SAVED", "insertTableRecord: " + dbId);
        // The new _id becomes the sync row's record_id, with update type 1 (add) and sync status
        // 0. If insert failed, -1 is passed on as the record_id.
        syncStatusDao.insert(dbId, record.getTimestamp(), 1, 0);
        return true;
    }

    public boolean deleteAll(){
        database.execSQL("DELETE FROM " + "INTEREST_RECORDS" );
        // Once all records are gone, unsynced tracking rows are dropped and the remaining ones are
        // marked as deleted.
        syncStatusDao.resetSyncStatus();
        return true;
    }

    public boolean deleteById(long id) {
        database.execSQL("DELETE FROM " + "INTEREST_RECORDS" + " WHERE " + "_id" + "='" + id + "'");
        // With foreign keys enabled in the helper's onOpen, this delete also removes the record's
        // INTERIM_TRAN_TABLE rows through ON DELETE CASCADE.
        syncStatusDao.updateUpdateType(id, 3);// 3 for delete
        return true;
    }

    /**
     * Rewrites every editable column of the row whose _id is dbId. rUID is not included, so the
     * record keeps its uid and stays matched to its sync row.
     */
    public boolean update(long dbId, CalculationSavingRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("rName", record.getRecordName());
        cv.put("pAmount", record.getPrincipalAmount());
        cv.put("iRate", record.getInterestRate());
        cv.put("gDate", record.getGivenDate());
        cv.put("rDate", record.getReturnDate());
        cv.put("iAmount", record.getInterest());
        cv.put("fAmount", record.getTotal());
        cv.put("tDuration", record.getDuration());
        cv.put("iCompMonths", record.getCompoundMonths());
        cv.put("interim_records", record.getInterimPayCount());
        cv.put("remarks", record.getRemarks());
        cv.put("city", record.getCity());
        if (record.isCompound()) {
            cv.put("iType", 1);
        } else {
            cv.put("iType", 0);
        }
        if (record.isRateInRupees()) {
            cv.put("iRupee", 1);
        } else {
            cv.put("iRupee", 0);
        }
        database.update("INTEREST_RECORDS", cv, "_id" + " = ?", new String[]{String.valueOf(dbId)});
        // Sets update type 2 even if no row matched dbId. The update count from the line above is
        // not checked.
        syncStatusDao.updateUpdateType(dbId, 2);// 2 for update
        return true;
    }
}
