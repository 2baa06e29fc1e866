/*
 * SQLiteOpenHelper singleton for interestRecordsDB.db, which holds four tables. onCreate builds
 * the full version 4 schema at once. onUpgrade steps through each version between the old and the
 * new one and runs that step's migration, so a fresh install never runs a migration. onOpen turns
 * on SQLite foreign keys on every open, and the cascade from INTEREST_RECORDS to
 * INTERIM_TRAN_TABLE depends on it.
 */
package com.gardara.easy.interestcalculator.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gardara.easy.interestcalculator.utils.TimestampFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class SavedRecordDbHelper extends SQLiteOpenHelper {


    private static final String DB_NAME = "interestRecordsDB.db";

    private static final String HISTORY_TABLE = "HISTORY_TABLE";
    private static final String TABLE_NAME_IR = "INTEREST_RECORDS";
    private static final String SYNC_STATUS_TABLE = "SYNC_STATUS_TABLE";
    private static final String INTERIM_TRANSACTION_TABLE = "INTERIM_TRAN_TABLE";


    /**
     * When raising this value, add a matching case to onUpgrade and update the create statements,
     * so fresh and upgraded databases end up with the same schema.
     */
    private static final int VERSION = 4;
    private static  final Object instanceLock = new Object();
    private static SavedRecordDbHelper instance;

    private SavedRecordDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * The lock lets only one instance be built even if several threads call this at the same time.
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static SavedRecordDbHelper getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new SavedRecordDbHelper(context);
            }
            return instance;
        }
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet; existing databases go through
        // onUpgrade instead.
        createInterestRecordsTable(sqLiteDatabase);
        createHistoryTable(sqLiteDatabase);
        createSyncStatusTable(sqLiteDatabase);
        createInterimTransactionTable(sqLiteDatabase);
    }

    private void createInterestRecordsTable(SQLiteDatabase sqLiteDatabase){
        // This is the schema that migrations 3 and 4 produce step by step. rUID is NOT NULL with
        // no default here, unlike the column added in migration 4.
        final String SQL_CREATE_INTEREST_RECORDS_TABLE = " CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_IR + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "rUID TEXT NOT NULL, "
                + "rName TEXT NOT NULL, "
                + "pAmount NUMBER NOT NULL, "
                + "iRate NUMBER NOT NULL, "
                + "iRupee NUMBER NOT NULL, "
                + "gDate TEXT NOT NULL, "
                + "rDate TEXT NOT NULL, "
                + "iAmount NUMBER NOT NULL, "
                + "iType NUMBER NOT NULL, "
                + "iCompMonths NUMBER NOT NULL, "
                + "tDuration TEXT NOT NULL, "
                + "city TEXT, "
                + "remarks TEXT, "
                + "interim_records NUMBER NOT NULL DEFAULT 0, "
                + "temp_col1 TEXT, "
                + "fAmount NUMBER NOT NULL);";
        sqLiteDatabase.execSQL(SQL_CREATE_INTEREST_RECORDS_TABLE);
    }

    private void createHistoryTable(SQLiteDatabase sqLiteDatabase){
        final String SQL_CREATE_HISTORY_TABLE = " CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "rName TEXT NOT NULL, "
                + "pAmount NUMBER NOT NULL, "
                + "iRate NUMBER NOT NULL, "
                + "iRupee NUMBER NOT NULL, "
                + "gDate TEXT NOT NULL, "
                + "rDate TEXT NOT NULL, "
                + "iAmount NUMBER NOT NULL, "
                + "iType NUMBER NOT NULL, "
                + "iCompMonths NUMBER NOT NULL, "
                + "tDuration TEXT NOT NULL, "
                + "fAmount NUMBER NOT NULL);";

        sqLiteDatabase.execSQL(SQL_CREATE_HISTORY_TABLE);
    }

    private void createSyncStatusTable(SQLiteDatabase sqLiteDatabase){
        // temp_col1 and temp_col2 are NOT NULL, which is why every insert into this table supplies
        // "" and 0.
        final String SQL_CREATE_SYNC_STATUS_TABLE = " CREATE TABLE IF NOT EXISTS " + SYNC_STATUS_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "record_id NUMBER NOT NULL, "
                + "update_type NUMBER NOT NULL, "
                + "sync_status NUMBER NOT NULL, "
                + "saved_record_uid TEXT NOT NULL, "
                + "temp_col1 TEXT NOT NULL, "
                + "temp_col2 NUMBER NOT NULL);";
        sqLiteDatabase.execSQL(SQL_CREATE_SYNC_STATUS_TABLE);
    }

    private void createInterimTransactionTable(SQLiteDatabase sqLiteDatabase){
        // ON DELETE CASCADE removes a record's interim rows when its INTEREST_RECORDS row is
        // deleted, but only on connections with foreign_keys turned on.
        final String SQL_CREATE_INTERIM_TRANSACTION_TABLE = " CREATE TABLE IF NOT EXISTS " + INTERIM_TRANSACTION_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "saved_record NUMBER NOT NULL, "
                + "previous_balance NUMBER NOT NULL, "
                + "previous_total NUMBER NOT NULL, "
                + "return_amount NUMBER NOT NULL, "
                + "remaining_amount NUMBER NOT NULL, "
                + "return_date TEXT NOT NULL, "
                + "duration TEXT NOT NULL, "
                + "remark TEXT NOT NULL, "
                + "temp_col1 TEXT NOT NULL, "
                + " FOREIGN KEY (saved_record) REFERENCES " + TABLE_NAME_IR + "(_id) ON DELETE CASCADE);";


        sqLiteDatabase.execSQL(SQL_CREATE_INTERIM_TRANSACTION_TABLE);
    }

    @SuppressLint("Recycle")
    private void addCompMonthsColumn(SQLiteDatabase db, String tableName) {
        // Existing rows first get the column default of 0. The loop below then sets each row to 12
        // and writes the other columns back with the values just read.
        final String sql = "ALTER TABLE " + tableName + " ADD COLUMN iCompMonths INTEGER DEFAULT 0;";
        db.execSQL(sql);
        final String selectQuery = "SELECT " + " * FROM " + tableName;
        final Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    ContentValues cv = new ContentValues();
                    cv.put("rName", cursor.getString(cursor.getColumnIndex("rName")));
                    cv.put("pAmount", cursor.getDouble(cursor.getColumnIndex("pAmount")));
                    cv.put("iRate", cursor.getDouble(cursor.getColumnIndex("iRate")));
                    cv.put("iRupee", cursor.getInt(cursor.getColumnIndex("iRupee")));
                    cv.put("gDate", cursor.getString(cursor.getColumnIndex("gDate")));
                    cv.put("rDate", cursor.getString(cursor.getColumnIndex("rDate")));
                    cv.put("iAmount", cursor.getDouble(cursor.getColumnIndex("iAmount")));
                    cv.put("fAmount", cursor.getDouble(cursor.getColumnIndex("fAmount")));
                    cv.put("tDuration", cursor.getString(cursor.getColumnIndex("tDuration")));
                    cv.put("iType", cursor.getInt(cursor.getColumnIndex("iType")));
                    cv.put("iCompMonths", 12);

                    db.update(tableName, cv, "_id = ?", new String[]{String.valueOf(id)});
                } while (cursor.moveToNext());

            }
            cursor.close();
        }
    }

    //upgrading the database to version 4
    @SuppressLint("Recycle")
    private void upgradeToVersion4(SQLiteDatabase db){
        Log.d("SavedRecordDBHelper", "upgradeTablesToVersion4: ");
        // Both create statements use IF NOT EXISTS, so this step does nothing harmful if the
        // tables are already there.
        createSyncStatusTable(db);
        createInterimTransactionTable(db);
        // SQLite will not add a NOT NULL column without a default, so a placeholder default is
        // needed. The loop below overwrites it in every existing row.
        final String sql1 = "ALTER TABLE " + TABLE_NAME_IR + " ADD COLUMN rUID TEXT NOT NULL DEFAULT uniqueid;";
        final String sql2 = "ALTER TABLE " + TABLE_NAME_IR + " ADD COLUMN city TEXT;";
        final String sql3 = "ALTER TABLE " + TABLE_NAME_IR + " ADD COLUMN remarks TEXT;";
        final String sql4 = "ALTER TABLE " + TABLE_NAME_IR + " ADD COLUMN interim_records NUMBER NOT NULL DEFAULT 0;";
        final String sql5 = "ALTER TABLE " + TABLE_NAME_IR + " ADD COLUMN temp_col1 TEXT;";
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        db.execSQL(sql5);

        final String selectCommand = "SELECT " + " * FROM " + TABLE_NAME_IR;
        final Cursor cursor = db.rawQuery(selectCommand, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    ContentValues cv = new ContentValues();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    // Replaces the column default with a timestamp-based uid for each existing
                    // row. Both dates are only put into cv when both strings parse.
                    cv.put("rUID", TimestampFormatter.formatCurrentTimestamp());
                    try {
                        String gDate = cursor.getString(cursor.getColumnIndex("gDate"));
                        String rDate = cursor.getString(cursor.getColumnIndex("rDate"));
                        Date fGDate = dateFormat.parse(gDate);
                        Date fRDate = dateFormat.parse(rDate);
                        // Changes the date text from the old pattern to the new one, for example
                        // "05-03-" plus the year becomes "05 - 03 (Mar) - " plus the year.
                        SimpleDateFormat newDateFormat = new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US);
                        String fNGDate = newDateFormat.format(Objects.requireNonNull(fGDate));
                        String fNRDate = newDateFormat.format(Objects.requireNonNull(fRDate));
                        Log.d("SavedRecordDBHelper", "upgradeTablesToVersion4: " + fNGDate);
                        cv.put("gDate", fNGDate);
                        cv.put("rDate", fNRDate);
                    } catch (ParseException e) {
                        // On a failed parse the row still gets its new rUID, because cv already
                        // holds it, but it keeps its old date strings.
                        e.printStackTrace();
                    }
                    db.update(TABLE_NAME_IR, cv, "_id = ?", new String[]{String.valueOf(id)});
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        //update sync status table new records from INTEREST_RECORDS table
        final String selectCommand2 = "SELECT " + " * FROM " + TABLE_NAME_IR;
        final Cursor cursor2 = db.rawQuery(selectCommand2, null);

        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                do {
                    long id = cursor2.getLong(cursor2.getColumnIndex("_id"));
                    String uniqueId = cursor2.getString(cursor2.getColumnIndex("rUID"));
                    ContentValues cv = new ContentValues();
                    cv.put("record_id", id);
                    cv.put("update_type", 1);
                    cv.put("sync_status", 0);
                    cv.put("saved_record_uid", uniqueId);
                    cv.put("temp_col1", "");
                    cv.put("temp_col2", 0);
                    db.insert(SYNC_STATUS_TABLE, null, cv);
                } while (cursor2.moveToNext());
            }
            cursor2.close();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Enable foreign key constraints
        db.execSQL("PRAGMA foreign_keys=ON");
    }
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        Log.d("SavedRecordDBHelper", "onUpgrade: " + oldVersion + " New Version :" + newVersion );
        // Applies each version step in turn. From version 2 to 4, case 3 runs and then case 4;
        // from 3, only case 4 runs. Versions with no case do nothing.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 3:
                    addCompMonthsColumn(db, TABLE_NAME_IR);
                    addCompMonthsColumn(db, HISTORY_TABLE);
                    break;
                case 4:
                    upgradeToVersion4(db);
                    break;

            }
        }
    }



}
