/*
 * Robolectric tests of the Saved screen, on records inserted through InterestRecordDao the way the
 * Home screen saves them. Each record is 10000 given a set number of whole years ago. A test opens
 * HomeActivity, goes to nav_saved, and calls settle after every action: the list loads on its own
 * thread behind a progress dialog, and settle also looks the RecyclerView up again. The tests
 * cover rows recalculated up to today, search, sort, share, deletes together with their sync rows,
 * tick totals, editing a record on Home, and interim payments that roll a record forward. The
 * @Before step empties every table these tests touch.
 */
package com.gardara.easy.interestcalculator.ui.savedrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.Snackbars;
import com.gardara.easy.interestcalculator.database.InterestRecordDao;
import com.gardara.easy.interestcalculator.database.SavedRecordDbHelper;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.utils.TimestampFormatter;
import com.gardara.easy.interestcalculator.view.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The saved list, totals, edit and interim payments on the Saved screen, on records saved as the
 * Home screen saves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SavedRecordsTest {
    private HomeActivity home;
    private NavController nav;
    private RecyclerView rv;

    /** The database helper is a process-wide singleton, so its tables outlive a test. */
    @Before
    public void emptyTables() throws Exception {
        // Drops a leftover snackbar so snack() finds only ones raised in this test.
        Snackbars.forgetLeftover();
        SQLiteDatabase db = SavedRecordDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Clears the interim, saved-record, sync and history tables.
        for (String t : new String[]{"INTERIM_TRAN_TABLE", "INTEREST_RECORDS", "SYNC_STATUS_TABLE", "HISTORY_TABLE"}) db.delete(t, null, null);
    }

    /**
     * Moves back whole years from today, so a record dated yearsAgo(1) spans exactly one year up
     * to today.
     */
    private static Calendar yearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        return c;
    }

    private static String date(int years) {
        // This date pattern has a space before yyyy, so it matches the given-date field and the
        // list rows.
        return new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US).format(yearsAgo(years).getTime());
    }

    /** 10000 given `years` ago, filled as CalculatorFragment.saveRecord fills it on that day. */
    private void save(String name, String city, String remarks, boolean compound, String rate, boolean rupees, int years) {
        // The stored interest, total and duration are zero-span values; the Saved list recomputes
        // them up to today. For example, "2.0" in rupees on 10000 is 200 a month, 2,400 over one
        // year.
        CalculationSavingRecord r = new CalculationSavingRecord();
        r.setPrincipalAmount("10000.00");
        r.setInterestRate(rate);
        r.setDuration("0 years 0 months 0 days");
        r.setGivenDate(date(years));
        r.setReturnDate(date(years));
        r.setCompound(compound);
        r.setRateInRupees(rupees);
        r.setCompoundMonths("12");
        r.setTimestamp(TimestampFormatter.formatCurrentTimestamp());
        r.setTotal("10000");
        r.setInterest("0");
        r.setRecordName(name);
        r.setCity(city);
        r.setRemarks(remarks);
        new InterestRecordDao(RuntimeEnvironment.getApplication()).insert(r);
    }

    private void settle() throws InterruptedException {
        // the list loads on a thread of its own behind a progress dialog
        for (int i = 0; i < 20 || i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            // Runs at least 20 rounds, and keeps going up to 500 while the newest dialog is a
            // showing ProgressDialog, with a 10 ms real sleep each round so the loading thread can
            // finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Looked up again after each settle, because navigating replaces the fragment's views.
        rv = home.findViewById(R.id.rv_saved_records);
    }

    private void openSaved() throws Exception {
        // Committed before building the activity so the rows show English text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("LANG_KEY", "en").commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        nav = Navigation.findNavController(home, R.id.nav_host_fragment);
        nav.navigate(R.id.nav_saved);
        settle();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int row, int id) {
        // Row indexes count laid-out children, which the tall screen qualifier keeps equal to the
        // list order.
        return text(rv.getChildAt(row), id);
    }

    private void click(View parent, int id) throws Exception {
        parent.findViewById(id).performClick();
        settle();
    }

    private void menu(int id) throws Exception {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Goes through the toolbar's menu rather than a shadow click, then waits for any reload.
        settle();
    }

    private void rowMenu(int row, int item) throws Exception {
        // On this screen the iv_delete_record icon opens a popup menu; the item is then clicked
        // inside the newest popup window.
        click(rv.getChildAt(row), R.id.iv_delete_record);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    private void ok() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Text of the newest snackbar on screen. */
    private String snack(View v) {
        // Walks the view tree depth-first and keeps the last match, so the snackbar added latest
        // wins; returns null if none is showing.
        String s = v.getId() == R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = snack(((ViewGroup) v).getChildAt(i));
            if (t != null) s = t;
        }
        return s;
    }

    private long count(String table, String where) {
        // A null where clause counts every row in the table.
        return DatabaseUtils.queryNumEntries(SavedRecordDbHelper.getInstance(home).getReadableDatabase(), table, where);
    }

    @Test
    public void listShowsRecordsToTodayAndSearchesSortsShares() throws Exception {
        // banu is charged in rupees at simple interest over one year; Arun is charged 24.0 %
        // compounded yearly over two years.
        save("banu", "Pune", "gold chain", false, "2.0", true, 1);
        save("Arun", "Hyderabad", "", true, "24.0", false, 2);
        openSaved();
        View banu = rv.getChildAt(0);
        assertEquals("banu", text(banu, R.id.tv_givnen_date_text));
        assertEquals("10,000", text(banu, R.id.tv_duration));
        // tv_principle_amount holds the given date and tv_total_amount holds today's date.
        assertEquals(date(1), text(banu, R.id.tv_principle_amount));
        assertEquals(date(0), text(banu, R.id.tv_total_amount));
        assertEquals("2.0", text(banu, R.id.tv_interest_rate));
        assertEquals("Simple Interest", text(banu, R.id.tv_interest_type));
        assertEquals("2,400", text(banu, R.id.tv_interest_amount));
        assertEquals(": 12,400", text(banu, R.id.tv_remaining_amount));
        assertEquals("Pune", text(banu, R.id.tv_city_name));
        // A rupee rate is shown bare, while a percent rate gets " %".
        assertEquals("24.0 %", text(1, R.id.tv_interest_rate));
        assertEquals("Compound Interest (12 months)", text(1, R.id.tv_interest_type));
        // 10000 at 24 % a year compounded: 12,400 after the first year, then 12400*1.24 = 15,376,
        // so the interest is 5,376.
        assertEquals("5,376", text(1, R.id.tv_interest_amount));
        assertEquals(": 15,376", text(1, R.id.tv_remaining_amount));
        // The remarks icon is hidden when remarks are empty; banu's shows the remark in a
        // snackbar.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.iv_remarks_hint).getVisibility());
        click(banu, R.id.iv_remarks_hint);
        assertEquals("gold chain", snack(home.getWindow().getDecorView()));

        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_records);
        search.expandActionView();
        // Search matches name, city and remarks without regard to case: "BANU", "pune" and "chain"
        // all find banu.
        for (String q : new String[]{"BANU", "pune", "chain"}) {
            ((SearchView) search.getActionView()).setQuery(q, false);
            settle();
            assertEquals(q, 1, rv.getAdapter().getItemCount());
            assertEquals(q, "banu", text(0, R.id.tv_givnen_date_text));
        }
        ((SearchView) search.getActionView()).setQuery("", false);
        search.collapseActionView();
        settle();
        // Clearing the query and collapsing the search brings both rows back.
        assertEquals(2, rv.getAdapter().getItemCount());

        // banu comes first as inserted; the first sort press puts Arun on top and the second puts
        // banu back.
        menu(R.id.menu_sort_records);
        assertEquals("Arun", text(0, R.id.tv_givnen_date_text));
        menu(R.id.menu_sort_records);
        assertEquals("banu", text(0, R.id.tv_givnen_date_text));

        // The row menu's share item sends the record's name and amounts through a chooser.
        rowMenu(0, R.id.vi_share);
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String msg = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(msg, msg.contains("banu") && msg.contains("10,000") && msg.contains("2,400") && msg.contains("12,400"));

        search.expandActionView(); // a row deleted under a search stays gone once the search is cleared
        ((SearchView) search.getActionView()).setQuery("pune", false);
        settle();
        rowMenu(0, R.id.vi_delete);
        ok();
        ((SearchView) search.getActionView()).setQuery("", false);
        settle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Arun", text(0, R.id.tv_givnen_date_text));
    }

    @Test
    public void deleteOneDropsRowAndSyncRowThenDeleteAllEmpties() throws Exception {
        save("banu", "Pune", "", false, "2.0", true, 1);
        save("Arun", "", "", false, "2.0", true, 1);
        openSaved();
        // Deleting banu leaves one row in each of the record and sync tables.
        rowMenu(0, R.id.vi_delete);
        ok();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Arun", text(0, R.id.tv_givnen_date_text));
        assertEquals(1, count("INTEREST_RECORDS", null));
        assertEquals(1, count("SYNC_STATUS_TABLE", null));
        assertEquals(0, count("INTEREST_RECORDS", "rName = 'banu'"));
        // Delete-all empties both the list and the two tables.
        menu(R.id.menu_del_records);
        ok();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, count("INTEREST_RECORDS", null));
        assertEquals(0, count("SYNC_STATUS_TABLE", null));
    }

    @Test
    public void calcModeTotalsTickedRows() throws Exception {
        save("banu", "", "", false, "2.0", true, 1);
        save("Arun", "", "", true, "24.0", false, 2);
        openSaved();
        menu(R.id.menu_calc_records);
        // Ticks banu, then Arun, then unticks banu. Counts and totals go 1 / 10,000 / 12,400, then
        // 2 / 20,000 / 12,400+15,376 = 27,776, then 1 / 10,000 / 15,376.
        String[][] expected = {{"1", "10,000", "12,400"}, {"2", "20,000", "27,776"}, {"1", "10,000", "15,376"}};
        int[] ticks = {0, 1, 0};
        for (int i = 0; i < 3; i++) {
            click(rv.getChildAt(ticks[i]), R.id.checkBox_addition);
            assertEquals(View.VISIBLE, home.findViewById(R.id.tv_grand_total).getVisibility());
            assertEquals(expected[i][0], text(home.getWindow().getDecorView(), R.id.tv_selected_count));
            assertEquals(expected[i][1], text(home.getWindow().getDecorView(), R.id.tv_principle_total));
            assertEquals(expected[i][2], text(home.getWindow().getDecorView(), R.id.tv_grand_total));
        }

        menu(R.id.menu_sort_records); // refused while ticks are kept by row
        click(rv.getChildAt(0), R.id.iv_delete_record); // banu: Arun's tick moves up with Arun
        ok();
        assertEquals("Arun", text(0, R.id.tv_givnen_date_text));
        assertTrue(((CheckBox) rv.getChildAt(0).findViewById(R.id.checkBox_addition)).isChecked());
        click(rv.getChildAt(0), R.id.iv_delete_record); // a ticked row leaves the totals
        ok();
        // Deleting the ticked Arun row takes the selected count down to 0.
        assertEquals("0", text(home.getWindow().getDecorView(), R.id.tv_selected_count));
    }

    @Test
    public void updateLoadsRecordOnHomeAndRewritesIt() throws Exception {
        save("banu", "Pune", "gold", true, "2.0", true, 1);
        openSaved();
        // Update opens Home with the record loaded and its interest worked out to today, 2,400 on
        // 10000 over one year.
        rowMenu(0, R.id.vi_update);
        assertEquals(R.id.nav_home, nav.getCurrentDestination().getId());
        View screen = home.getWindow().getDecorView();
        assertEquals("10,000", text(screen, R.id.et_principle_amount));
        assertEquals(date(1), text(screen, R.id.et_given_date));
        assertEquals(": 2,400", text(screen, R.id.tv_interest_value));
        assertEquals(": 12,400", text(screen, R.id.tv_total_value));
        // Loading a saved record onto Home adds no history row.
        assertEquals(0, count("HISTORY_TABLE", null));
        click(screen, R.id.iv_save_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_record_name);
        // The save dialog comes prefilled with the record's name and city.
        assertEquals("banu", name.getText().toString());
        assertEquals("Pune", text(dialog.getWindow().getDecorView(), R.id.et_person_city));
        name.setText("banu k");
        // The neutral button rewrites the existing record rather than adding one, and adds a sync
        // row with update_type 2 for that record's id.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(1, count("INTEREST_RECORDS", null));
        CalculationSavingRecord r = new InterestRecordDao(home).getAll().get(0);
        assertEquals("banu k", r.getRecordName());
        assertEquals("Pune", r.getCity());
        assertEquals("gold", r.getRemarks());
        // The rewritten record stores the principal grouped, as "10,000".
        assertEquals("10,000", r.getPrincipalAmount());
        assertEquals(1, count("SYNC_STATUS_TABLE", "update_type = 2 AND record_id = " + r.getId()));
    }

    private void pick(Calendar c) throws Exception {
        // The date dialog's own OK button has the same id as the interim screen's save button, so
        // the click is aimed inside the dialog's decor view.
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dp_date_pciker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(d.getWindow().getDecorView(), R.id.btn_interim_save);
    }

    @Test
    public void interimPaymentRollsRecordForwardAndIsListed() throws Exception {
        // Both records are two years old, 10000 at 2.0 rupees simple; after one year the total is
        // 10000 + 2400 = 12,400.
        save("banu", "", "", false, "2.0", true, 2);
        save("Arun", "", "", false, "2.0", true, 2);
        openSaved();
        // Deduct opens the interim pager on its first page for the chosen row.
        rowMenu(0, R.id.vi_deduct);
        View screen = home.getWindow().getDecorView();
        assertEquals(0, ((ViewPager2) home.findViewById(R.id.vp_interim_pager)).getCurrentItem());
        assertEquals("banu", text(screen, R.id.tv_givnen_date_text));
        EditText amount = home.findViewById(R.id.et_interim_amount);
        amount.setText("12350");
        ((EditText) home.findViewById(R.id.et_interim_remark)).setText("cash");
        click(screen, R.id.et_interim_date);
        // Paying one year after the given date is measured against the one-year total of 12,400,
        // so 12350 leaves 50.
        pick(yearsAgo(1));
        click(screen, R.id.btn_interim_calc);
        assertEquals("50", text(screen, R.id.tv_remain_amount));
        click(screen, R.id.btn_interim_save);
        // A payment that leaves too little behind is refused with this snackbar and saves nothing.
        assertEquals(home.getString(R.string.remaining_amount_is_less), snack(screen));
        Snackbars.timeOut();
        assertEquals(0, count("INTERIM_TRAN_TABLE", null));
        // 12400 - 5000 leaves 7,400.
        amount.setText("5000");
        click(screen, R.id.btn_interim_calc);
        assertEquals("12,400", text(screen, R.id.tv_total_amount));
        assertEquals("7,400", text(screen, R.id.tv_remain_amount));
        // a cleared payment, or one above the total, leaves nothing to save
        amount.setText("");
        click(screen, R.id.btn_interim_calc);
        // An empty amount disables the save button.
        assertFalse(home.findViewById(R.id.btn_interim_save).isEnabled());
        amount.setText("20000");
        click(screen, R.id.btn_interim_calc);
        // An amount above the total shows 0 remaining, and saving it writes no payment.
        assertEquals("0", text(screen, R.id.tv_remain_amount));
        click(screen, R.id.btn_interim_save);
        assertEquals(0, count("INTERIM_TRAN_TABLE", null));
        amount.setText("5000");
        click(screen, R.id.btn_interim_calc);
        // A valid payment is saved and the screen returns to the list.
        click(screen, R.id.btn_interim_save);

        assertEquals(R.id.nav_saved, nav.getCurrentDestination().getId());
        assertEquals(1, count("INTERIM_TRAN_TABLE", null));
        CalculationSavingRecord r = new InterestRecordDao(home).getAll().get(0);
        // The record is rolled forward: principal 7,400 from the payment date, with one interim
        // payment counted.
        assertEquals("7,400", r.getPrincipalAmount());
        assertEquals(date(1), r.getGivenDate());
        assertEquals(1, r.getInterimPayCount());
        assertEquals("7,400", text(0, R.id.tv_duration));
        // 7,400 at 2.0 rupees is 148 a month, so 1,776 over the year left up to today.
        assertEquals("1,776", text(0, R.id.tv_interest_amount));
        click(rv.getChildAt(0), R.id.iv_Interim_hint);
        assertEquals("1 interim payments made", snack(screen));
        Snackbars.timeOut();

        rowMenu(0, R.id.vi_transactions);
        // Transactions opens the same pager on its second page, listing the payment with the
        // amount left and its date.
        assertEquals(1, ((ViewPager2) home.findViewById(R.id.vp_interim_pager)).getCurrentItem());
        View payment = ((RecyclerView) home.findViewById(R.id.rv_interim_records)).getChildAt(0);
        assertEquals("5,000", text(payment, R.id.tv_interim_pay_amount));
        assertEquals("7,400", text(payment, R.id.tv_remaining_amount));
        assertEquals(date(1), text(payment, R.id.tv_interim_date));
        click(payment, R.id.iv_remark);
        assertEquals("cash", snack(screen));
        Snackbars.timeOut();
        nav.navigateUp();
        settle();
        rowMenu(1, R.id.vi_transactions);
        // Arun has no payments, so the empty-list message shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_records).getVisibility());

        // a record with interim payments refuses to be updated
        nav.navigateUp();
        settle();
        // An update on a record with interim payments keeps the screen on nav_saved and explains
        // why in a snackbar.
        rowMenu(0, R.id.vi_update);
        assertEquals(R.id.nav_saved, nav.getCurrentDestination().getId());
        assertEquals(home.getString(R.string.record_update_not_allowed), snack(screen));
    }
}
