/*
 * Writes and reads interim transaction rows in INTERIM_TRAN_TABLE, each linked to an
 * INTEREST_RECORDS row through saved_record. TransactionRecord's accessor names do not match the
 * column names: previous_balance goes through name, previous_total through date, return_amount
 * through amount, and so on. insert and getByRecordId use the same pairing, so a change to one
 * must be made in the other.
 */
package com.gardara.easy.interestcalculator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardara.easy.interestcalculator.model.TransactionRecord;
import com.gardara.easy.interestcalculator.utils.IndianNumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class InterimTransactionDao {
    private final SQLiteDatabase database;

    public InterimTransactionDao(Context context){
        SavedRecordDbHelper dbHelper = SavedRecordDbHelper.getInstance(context);
        // Get a database writable instance
        database = dbHelper.getWritableDatabase();
    }



    public List<TransactionRecord> getByRecordId(long savedRecord){
        // The long id is put into the SQL as a quoted literal; an id with no rows gives an empty
        // list.
        final String selectALl = "SELECT " + " * FROM " + "INTERIM_TRAN_TABLE" + " WHERE " + "saved_record" + "='" + savedRecord + "'";
        List<TransactionRecord> transactionRecordList = new ArrayList<>();
        final Cursor cursor = database.rawQuery(selectALl, null);
        if (cursor.moveToFirst()) {
            do {
                TransactionRecord record = new TransactionRecord();
                // touchId receives the row's own _id, while setId on the next line receives the
                // parent record's id.
                record.touchId(cursor.getLong(cursor.getColumnIndex("_id")));
                record.setId(cursor.getInt(cursor.getColumnIndex("saved_record")));
                // The four amount columns come back as formatted strings, not as the raw numbers
                // insert stored.
                record.setName(IndianNumberFormatter.formatNumber("" + cursor.getFloat(cursor.getColumnIndex("previous_balance"))));
                record.setDate(IndianNumberFormatter.formatNumber(  "" + cursor.getFloat(cursor.getColumnIndex("previous_total"))));
                record.setAmount(IndianNumberFormatter.formatNumber( ""+ cursor.getFloat(cursor.getColumnIndex("return_amount"))));
                record.setAccount(IndianNumberFormatter.formatNumber( "" + cursor.getFloat(cursor.getColumnIndex("remaining_amount"))));
                record.setCategory(cursor.getString(cursor.getColumnIndex("return_date")));
                record.setReference(cursor.getString(cursor.getColumnIndex("remark")));
                record.setTag(cursor.getString(cursor.getColumnIndex("duration")));
                // remark is read from the remark column into reference, and temp_col1 is read into
                // remark. insert keeps the same crossing.
                record.setRemark(cursor.getString(cursor.getColumnIndex("temp_col1"))); //temp field
                transactionRecordList.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return transactionRecordList;
    }

    /**
     * All nine columns are NOT NULL, so a null getter value makes the insert fail. The result of
     * insert is not checked and the method returns true.
     */
    public boolean insert(TransactionRecord record) {
        ContentValues cv = new ContentValues();
        // saved_record references INTEREST_RECORDS(_id). With foreign keys on, an id with no
        // matching record is rejected.
        cv.put("saved_record", record.getId());
        cv.put("previous_balance", record.getName());
        cv.put("previous_total", record.getDate());
        cv.put("return_amount", record.getAmount());
        cv.put("remaining_amount", record.getAccount());
        cv.put("return_date", record.getCategory());
        cv.put("duration", record.getTag());
        cv.put("remark", record.getReference());
        cv.put("temp_col1", record.getRemark());
        database.insert("INTERIM_TRAN_TABLE", null, cv);
        return true;
    }
}
