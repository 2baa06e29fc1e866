/*
 * Drives the DAOs on the database opened by the singleton helper. record builds a record whose uid
 * is its name plus -uid, sync renders the sync table as uid:update_type pairs in record_id order,
 * and names collects names after a sort. The tests follow sync rows through inserts, an update,
 * single deletes and deleteAll. They also check that one DAO stays usable while others write, and
 * test the name comparator in both directions.
 */
package com.gardara.easy.interestcalculator.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.model.TransactionRecord;
import com.gardara.easy.interestcalculator.utils.RecordNameComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under the Saved screen: sync-status transitions, the shared connection and the name sort. */
@RunWith(RobolectricTestRunner.class)
public class SavedRecordRulesTest {

    private static CalculationSavingRecord record(String name) {
        CalculationSavingRecord r = new CalculationSavingRecord();
        r.setRecordName(name);
        // The timestamp is what the sync table stores as saved_record_uid, so sync's output names
        // each record.
        r.setTimestamp(name + "-uid");
        r.setPrincipalAmount("1000");
        r.setInterestRate("2.0");
        r.setGivenDate("01 - 01 (Jan) - 2020");
        r.setReturnDate("01 - 01 (Jan) - 2021");
        r.setInterest("240");
        r.setTotal("1240");
        r.setDuration("1 years 0 months 0 days");
        r.setCompoundMonths("12");
        return r;
    }

    private static String sync(SQLiteDatabase db) {
        // Pairs are joined with single spaces, for example "a-uid:2 b-uid:1"; the inner ORDER BY
        // record_id fixes their order.
        return DatabaseUtils.stringForQuery(db, "SELECT group_concat(saved_record_uid || ':' || update_type, ' ') FROM "
                + "(SELECT * FROM SYNC_STATUS_TABLE ORDER BY record_id)", null);
    }

    @Test
    public void syncStatusFollowsInsertUpdateDeleteAndDeleteAll() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SavedRecordDbHelper.getInstance(context).getWritableDatabase();
        // Both tables are emptied so that the expected strings cover only these four records.
        for (String t : new String[]{"INTEREST_RECORDS", "SYNC_STATUS_TABLE"}) db.delete(t, null, null);
        InterestRecordDao dao = new InterestRecordDao(context);
        for (String name : new String[]{"a", "b", "c", "d"}) dao.insert(record(name));
        List<CalculationSavingRecord> all = dao.getAll();
        // Each insert adds a sync row with update_type 1.
        assertEquals("a-uid:1 b-uid:1 c-uid:1 d-uid:1", sync(db));

        dao.update(all.get(0).getId(), record("a2"));
        // Updating record a sets its update_type to 2.
        assertEquals("a-uid:2 b-uid:1 c-uid:1 d-uid:1", sync(db));

        // b and c were sent to the server; a and d were not
        db.execSQL("UPDATE SYNC_STATUS_TABLE SET sync_status = 1 WHERE saved_record_uid IN ('b-uid', 'c-uid')");
        // getAll returned a then b. a was never synced, so deleting it drops its sync row; b was
        // synced, so its row stays with update_type 3.
        dao.deleteById(all.get(0).getId());
        dao.deleteById(all.get(1).getId());
        assertEquals("b-uid:3 c-uid:1 d-uid:1", sync(db));

        // deleteAll applies the same rule to each remaining record: d was never synced and leaves
        // no row, c was synced and turns to 3, and b stays at 3.
        dao.deleteAll();
        assertEquals("b-uid:3 c-uid:3", sync(db));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "INTEREST_RECORDS"));
    }

    @Test
    public void savingHistoryOrAPaymentLeavesTheSharedConnectionOpen() {
        Context context = RuntimeEnvironment.getApplication();
        InterestRecordDao dao = new InterestRecordDao(context); // held open, as the Saved screen holds it
        dao.insert(record("e"));
        List<CalculationSavingRecord> all = dao.getAll();
        // The last record from getAll is taken to be the one just inserted.
        long id = all.get(all.size() - 1).getId();
        new HistoryDao(context).insert(record("e"));
        TransactionRecord t = new TransactionRecord();
        t.setId(id); t.setName("1000.0"); t.setDate("1240.0"); t.setAmount("500.0"); t.setAccount("740.0");
        t.setCategory("01 - 01 (Jan) - 2021"); t.setTag("1 years"); t.setReference("cash"); t.setRemark("");
        new InterimTransactionDao(context).insert(t);
        // After the history and transaction DAOs have written, this DAO must still update and
        // read, so neither of them closed the shared connection.
        dao.update(id, record("e2"));
        assertEquals("e2", dao.getAll().get(all.size() - 1).getRecordName());
        assertEquals(1, new InterimTransactionDao(context).getByRecordId(id).size());
    }

    @Test
    public void nameSortIgnoresCasePutsNullsFirstAndReverses() {
        List<CalculationSavingRecord> list = new ArrayList<>();
        for (String name : new String[]{"banu", null, "Chitra", "arun", null}) list.add(record(name));
        // true sorts ascending, ignoring case, with null names first.
        list.sort(new RecordNameComparator(true));
        assertEquals(Arrays.asList(null, null, "arun", "banu", "Chitra"), names(list));
        // false gives the exact reverse, so the nulls move to the end.
        list.sort(new RecordNameComparator(false));
        assertEquals(Arrays.asList("Chitra", "banu", "arun", null, null), names(list));
        // Names that differ only in case compare as equal.
        assertEquals(0, new RecordNameComparator(true).compare(record("ARUN"), record("arun")));
    }

    private static List<String> names(List<CalculationSavingRecord> list) {
        List<String> names = new ArrayList<>();
        for (CalculationSavingRecord r : list) names.add(r.getRecordName());
        return names;
    }
}
