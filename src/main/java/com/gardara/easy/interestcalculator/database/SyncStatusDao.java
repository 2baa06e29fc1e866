/*
 * Keeps a tracking row for each interest record in SYNC_STATUS_TABLE, with the record's id, its
 * uid, the last operation (1 add, 2 update, 3 delete) and a sync flag where 0 means not synced.
 * InterestRecordDao calls it after each change it makes.
 */
package com.gardara.easy.interestcalculator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SyncStatusDao {

    private final SQLiteDatabase database;
    /**
     * One cursor field is shared by every call to updateUpdateType and is closed at the end of
     * each call.
     */
    private Cursor cursor;

    public SyncStatusDao(Context context) {
        SavedRecordDbHelper dbHelper = SavedRecordDbHelper.getInstance(context);
        // Get a database writable instance
        database = dbHelper.getWritableDatabase();
    }

    public void insert(long recordId, String recordUid, int updateType , int syncStatus ) {
        ContentValues cv = new ContentValues();
        cv.put("record_id", recordId );
        cv.put("update_type", updateType); // 1 for add 2 for update and 3 for delete
        cv.put("sync_status", syncStatus); // 0 for not synced
        cv.put("saved_record_uid", recordUid);
        cv.put("temp_col1", "");
        cv.put("temp_col2", 0);
        database.insert("SYNC_STATUS_TABLE", null, cv);
    }

    // Stores the latest operation for a record; a record that was never synced is removed instead when it gets deleted
    public void updateUpdateType(long recordId, int updateType) {
        // Stays 0 when no tracking row exists, so deleting an untracked record takes the delete
        // path, which removes nothing.
        int syncStatus = 0;
        String selectCommand = "SELECT sync_status FROM " + "SYNC_STATUS_TABLE" + " WHERE " + "record_id" + " == " + recordId;
        cursor = database.rawQuery(selectCommand, null);
        // If several rows share the record_id, the loop keeps the status of the last one.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                syncStatus = cursor.getInt(cursor.getColumnIndex("sync_status"));
                Log.d("TEST", "updateRecordSyncTable --0: " + syncStatus);
            } while (cursor.moveToNext());

        }
        cursor.close();
        // A record with no synced copy (status 0) that gets deleted loses its tracking row
        // entirely. Any other case only changes update_type and leaves sync_status as it is.
        if (syncStatus == 0 && updateType == 3) {
            deleteByRecordId(recordId);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("update_type", updateType);
            database.update("SYNC_STATUS_TABLE", cv, "record_id" + " = ?", new String[]{String.valueOf(recordId)});
        }
    }

    public boolean deleteByRecordId(long recordId) {
        database.execSQL("DELETE FROM " + "SYNC_STATUS_TABLE" + " WHERE " + "record_id" + "='" + recordId + "'");
        return true;
    }

    public void resetSyncStatus() {
    // Drop unsynced rows and mark the remaining ones as deleted
        database.execSQL("DELETE FROM " + "SYNC_STATUS_TABLE" + " WHERE " + "sync_status" + " = 0");
        // Runs after the unsynced rows are gone, so only synced rows remain, and all of them are
        // marked as deleted.
        database.execSQL("UPDATE " +  "SYNC_STATUS_TABLE" + " SET " + "update_type" + " = 3");
    }
}
