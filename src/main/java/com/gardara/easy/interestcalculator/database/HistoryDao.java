/*
 * Reads, inserts and deletes rows of HISTORY_TABLE through the writable database of the shared
 * SavedRecordDbHelper. getAll turns each row into a CalculationSavingRecord and formats total,
 * principal and interest with IndianNumberFormatter. insert writes the record's getter values
 * unchanged. Both boolean flags are stored as 1 or 0.
 */
package com.gardara.easy.interestcalculator.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.utils.IndianNumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes HISTORY_TABLE; the column-to-setter mapping below defines the stored layout.
 */
public class HistoryDao {
    private final SQLiteDatabase database;
    public HistoryDao(Context context) {
        // getInstance returns one helper per process, so this DAO and the other DAOs share the
        // same database.
        SavedRecordDbHelper dbHelper = SavedRecordDbHelper.getInstance(context);
        // Get a database writable instance
        database = dbHelper.getWritableDatabase();
    }

    @SuppressLint("Range")
    public List<CalculationSavingRecord> getAll() {

        final String selectALl = "SELECT " + " * FROM " + "HISTORY_TABLE";
        final Cursor cursor = database.rawQuery(selectALl, null);
        List<CalculationSavingRecord> historyRecords = new ArrayList<>();
        // On an empty table moveToFirst returns false, so the method returns an empty list and
        // never reads a row.
        if (cursor.moveToFirst()) {
            do {
                CalculationSavingRecord record = new CalculationSavingRecord();
                record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                record.setRecordName(cursor.getString(cursor.getColumnIndex("rName")));
                // The float becomes a string before formatting; a stored 1500 reaches the
                // formatter as "1500.0".
                record.setTotal(IndianNumberFormatter.formatNumber("" + cursor.getFloat(cursor.getColumnIndex("fAmount"))));
                record.setPrincipalAmount(IndianNumberFormatter.formatNumber("" + cursor.getFloat(cursor.getColumnIndex("pAmount"))));
                record.setGivenDate(cursor.getString(cursor.getColumnIndex("gDate")));
                record.setReturnDate(cursor.getString(cursor.getColumnIndex("rDate")));
                record.setInterest(IndianNumberFormatter.formatNumber("" + cursor.getFloat(cursor.getColumnIndex("iAmount"))));
                // The rate is not formatted, so a stored 12 comes back as "12.0".
                record.setInterestRate("" + cursor.getFloat(cursor.getColumnIndex("iRate")));
                record.setDuration("" + cursor.getString(cursor.getColumnIndex("tDuration")));
                record.setCompoundMonths("" + cursor.getString(cursor.getColumnIndex("iCompMonths")));
                // Only a stored 1 counts as true; any other integer reads as false.
                record.setCompound(cursor.getInt(cursor.getColumnIndex("iType")) == 1);
                record.setRateInRupees(cursor.getInt(cursor.getColumnIndex("iRupee")) == 1);
                historyRecords.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return historyRecords;
    }

    public boolean insert(CalculationSavingRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("rName", record.getRecordName());
        // The values are put as strings. SQLite's numeric affinity on the NUMBER columns converts
        // well-formed numeric text to a number, and any other text stays as text.
        cv.put("pAmount", record.getPrincipalAmount());
        cv.put("iRate", record.getInterestRate());
        cv.put("gDate", record.getGivenDate());
        cv.put("rDate", record.getReturnDate());
        cv.put("iAmount", record.getInterest());
        cv.put("fAmount", record.getTotal());
        cv.put("tDuration", record.getDuration());
        cv.put("iCompMonths", record.getCompoundMonths());
        if( record.isCompound()) {
            cv.put("iType", 1);
        } else{
            cv.put("iType", 0);
        }
        if(record.isRateInRupees()) {
            cv.put("iRupee", 1);
        } else {
            cv.put("iRupee", 0);
        }
        // The row id returned by insert is discarded, and the method returns true whatever insert
        // reports.
        database.insert("HISTORY_TABLE", null, cv);
        return true;
    }

    public boolean deleteAll() {
        // Clears every row. SQLite keeps its AUTOINCREMENT counter, so rows added later get higher
        // ids than any id removed here.
        database.execSQL("DELETE FROM " + "HISTORY_TABLE");
        return true;
    }

    public boolean deleteById(long id) {
        // id is a long, so the quoted literal holds only digits. SQLite compares it with the
        // integer _id through type affinity.
        database.execSQL("DELETE FROM " + "HISTORY_TABLE" + " WHERE " + "_id" + "='" + id + "'");
        return true;
    }


}
