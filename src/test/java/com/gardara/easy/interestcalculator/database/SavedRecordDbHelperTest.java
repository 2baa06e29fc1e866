/*
 * Checks the database helper from three starting points: no file, a version 2 file, and a version
 * 3 file that oldDatabase writes by hand at the helper's path. Each test first clears the helper's
 * static instance, then opens the database through a DAO or getInstance, which runs creation or
 * the upgrade. columns compares schemas as sorted name sets, and the version 2 test also opens the
 * Saved screen on the upgraded data.
 */
package com.gardara.easy.interestcalculator.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.utils.SharedFlag;
import com.gardara.easy.interestcalculator.view.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeSet;

/** SavedRecordDbHelper creates version 4 and brings version 2 and 3 databases to it. */
@RunWith(RobolectricTestRunner.class)
public class SavedRecordDbHelperTest {
    /**
     * The four tables a version 4 database must have; both schema checks walk this list.
     */
    private static final String[] TABLES = {"INTEREST_RECORDS", "HISTORY_TABLE", "SYNC_STATUS_TABLE", "INTERIM_TRAN_TABLE"};
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetHelper() throws Exception {
        // Clears the static field named instance so that getInstance builds a new helper. That
        // helper then opens the database file as this test left it, instead of one kept from an
        // earlier test.
        Field f = SavedRecordDbHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static String columns(SQLiteDatabase db, String table) {
        TreeSet<String> names = new TreeSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        // A TreeSet sorts the names, so two schemas with the same columns in any order give the
        // same string, such as [_id, fAmount, gDate, ...].
        return names.toString();
    }

    /** The two tables as the given old version had them, two rows each, dates "dd-MM-yyyy". */
    private void oldDatabase(int version) {
        // This is the file name the helper opens, so the helper finds this hand-made database and
        // upgrades it.
        File file = app.getDatabasePath("interestRecordsDB.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : new String[]{"INTEREST_RECORDS", "HISTORY_TABLE"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, rName TEXT NOT NULL,"
                    + " pAmount NUMBER NOT NULL, iRate NUMBER NOT NULL, iRupee NUMBER NOT NULL, gDate TEXT NOT NULL,"
                    + " rDate TEXT NOT NULL, iAmount NUMBER NOT NULL, iType NUMBER NOT NULL,"
                    + (version == 3 ? " iCompMonths INTEGER DEFAULT 0," : "")
                    + " tDuration TEXT NOT NULL, fAmount NUMBER NOT NULL)");
            // Row i gets principal 1000·i, total 1000·i + 420 and iType i - 1: row 1 is 1000,
            // 1420, 01-01-2020 to 11-06-2021 with type 0; row 2 is 2000, 2420, 02-01-2020 to
            // 12-06-2021 with type 1.
            for (int i = 1; i <= 2; i++) {
                ContentValues cv = new ContentValues();
                cv.put("rName", "Name" + i);
                cv.put("pAmount", 1000 * i);
                cv.put("iRate", 2);
                cv.put("iRupee", 1);
                cv.put("gDate", "0" + i + "-01-2020");
                cv.put("rDate", "1" + i + "-06-2021");
                cv.put("iAmount", 420);
                cv.put("iType", i - 1);
                if (version == 3) cv.put("iCompMonths", 6);
                cv.put("tDuration", "1 Y 5 M");
                cv.put("fAmount", 1000 * i + 420);
                db.insert(table, null, cv);
            }
        }
        // setVersion stores SQLite's user_version, which the helper compares with 4 to decide on
        // upgrading; closing frees the file for the helper.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void freshInstallIsVersion4() {
        SQLiteDatabase db = SavedRecordDbHelper.getInstance(app).getWritableDatabase();
        assertEquals(4, db.getVersion());
        for (String table : TABLES) assertTrue(table, columns(db, table).contains("_id"));
        // No file existed, so the helper creates all four tables empty at version 4.
        assertTrue(new InterestRecordDao(app).getAll().isEmpty());
    }

    @Test
    public void version2IsUpgradedKeepingRowsAndTheSavedScreenListsThem() throws Exception {
        oldDatabase(2);
        // The DAO is the first to open the file, so the upgrade from version 2 runs inside this
        // getAll.
        List<CalculationSavingRecord> records = new InterestRecordDao(app).getAll();
        SQLiteDatabase db = SavedRecordDbHelper.getInstance(app).getWritableDatabase();
        assertEquals(4, db.getVersion());
        // SQLiteDatabase.create(null) makes an in-memory database; running onCreate on it gives
        // the fresh-install schema, which the upgraded file must match table by table.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        SavedRecordDbHelper.getInstance(app).onCreate(fresh);
        for (String table : TABLES) assertEquals(table, columns(fresh, table), columns(db, table));

        assertEquals(2, records.size());
        for (int i = 1; i <= 2; i++) {
            CalculationSavingRecord r = records.get(i - 1);
            assertEquals("Name" + i, r.getRecordName());
            // Amounts come back with digit grouping: 1000 reads as 1,000 and 1420 as 1,420.
            assertEquals(i + ",000", r.getPrincipalAmount());
            assertEquals(i + ",420", r.getTotal());
            // dd-MM-yyyy dates are rewritten in the display form: 01-01-2020 becomes 01 - 01 (Jan)
            // - 2020.
            assertEquals("0" + i + " - 01 (Jan) - 2020", r.getGivenDate());
            assertEquals("1" + i + " - 06 (Jun) - 2021", r.getReturnDate());
            // Version 2 had no iCompMonths column, yet each upgraded record reports 12.
            assertEquals("12", r.getCompoundMonths());
            // Each upgraded row must get a 15-digit timestamp, which the sync check below expects
            // as its uid.
            assertTrue(r.getTimestamp(), r.getTimestamp().matches("\\d{15}"));
            // Each upgraded record must have exactly one sync row, with update_type 1, sync_status
            // 0 and saved_record_uid equal to its timestamp.
            try (Cursor c = db.rawQuery("SELECT update_type, sync_status, saved_record_uid FROM SYNC_STATUS_TABLE"
                    + " WHERE record_id = ?", new String[]{"" + r.getId()})) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals(1, c.getInt(0));
                assertEquals(0, c.getInt(1));
                assertEquals(r.getTimestamp(), c.getString(2));
            }
        }
        // History rows from version 2 get 12 months as well.
        assertEquals("12", new HistoryDao(app).getAll().get(1).getCompoundMonths());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LANG_KEY", "en").commit();
        SharedFlag.getInstance().setEnabled(false); // as after the splash's first Home start
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(R.id.nav_saved);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.rv_saved_records);
        // The adapter may be set only after work off the main looper ends, so the loop sleeps 10
        // ms and idles, up to 1000 times (about 10 s), before asserting.
        for (int i = 0; i < 1000 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void version3KeepsItsCompoundMonthsAndADateOfAnotherForm() {
        oldDatabase(3);
        SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("interestRecordsDB.db").getPath(), null, 0);
        // Row 2's given date is rewritten in slash form before the helper first opens the file.
        old.execSQL("UPDATE INTEREST_RECORDS SET gDate = '02/01/2020' WHERE _id = 2");
        old.close();
        List<CalculationSavingRecord> records = new InterestRecordDao(app).getAll();
        // The stored version 3 value 6 survives, rather than the 12 that version 2 rows get.
        assertEquals("6", records.get(0).getCompoundMonths());
        assertEquals("11 - 06 (Jun) - 2021", records.get(0).getReturnDate());
        assertEquals("02/01/2020", records.get(1).getGivenDate()); // left as it was
        assertTrue(records.get(1).getTimestamp(), records.get(1).getTimestamp().matches("\\d{15}"));
        assertEquals("6", new HistoryDao(app).getAll().get(0).getCompoundMonths());
        // Only the two INTEREST_RECORDS rows get sync rows; the two history rows add none.
        assertEquals(2, DatabaseUtils.queryNumEntries(
                SavedRecordDbHelper.getInstance(app).getWritableDatabase(), "SYNC_STATUS_TABLE"));
    }
}
