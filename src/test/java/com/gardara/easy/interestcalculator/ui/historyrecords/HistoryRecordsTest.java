/*
 * Robolectric tests that drive the History screen of HomeActivity and its PDF export. Rows are
 * written straight into the history table with HistoryDao. The activity is built, the nav graph is
 * sent to nav_history, and the tests then press menu items, row icons and dialog buttons. Checks
 * run against the visible RecyclerView children and against what HistoryDao reads back; the PDF
 * tests also reopen the written file with PdfReader. setUp clears process-wide static state first,
 * and every interaction ends with waitFor, which pumps the main looper so queued UI work has run
 * before anything is asserted.
 */
package com.gardara.easy.interestcalculator.ui.historyrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.Snackbars;
import com.gardara.easy.interestcalculator.database.HistoryDao;
import com.gardara.easy.interestcalculator.database.SavedRecordDbHelper;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.utils.SharedFlag;
import com.gardara.easy.interestcalculator.view.HomeActivity;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The History screen and the PDF export from it, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to show every row
public class HistoryRecordsTest {
    /**
     * Robolectric gives each test a fresh application, so this reference is only valid within the
     * current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Drops a snackbar still pending from an earlier test, which could otherwise sit over the
        // one a test reads.
        Snackbars.forgetLeftover();
        // The helper singleton lives in a static field that outlives a test; nulling it keeps an
        // earlier test's helper, and the context it was built with, from staying there.
        Field helper = SavedRecordDbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache"); // holds an earlier test's files dir
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Committed before the activity is built so the screen loads English strings, which the
        // text assertions depend on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LANG_KEY", "en").commit();
        // Reset on every run because the flag lives in a singleton whose value would otherwise
        // carry over between tests.
        SharedFlag.getInstance().setEnabled(false);
    }

    /** Writes rows as CalculatorFragment.saveRecord fills them (principal i * 1000), opens History. */
    private void openHistory(String... names) throws Exception {
        // Counts from 1 so that row i gets principal 1000*i, interest 240*i and total 1240*i; the
        // third name, for example, gets "3000.00", "720" and "3720".
        for (int i = 1; i <= names.length; i++) {
            CalculationSavingRecord r = new CalculationSavingRecord();
            r.setRecordName(names[i - 1]);
            r.setPrincipalAmount(String.format("%.2f", 1000f * i));
            r.setInterestRate("2.0");
            r.setDuration("1 Years 0 Months 0 Days");
            r.setGivenDate("01 - 01 (Jan) - 2023");
            r.setReturnDate("01 - 01 (Jan) - 2024");
            r.setCompoundMonths("12");
            r.setInterest("" + 240 * i);
            r.setTotal("" + 1240 * i);
            new HistoryDao(app).insert(r);
        }
        // setup() takes the activity through create, start and resume, so the nav host exists
        // before navigating.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        nav().navigate(R.id.nav_history);
        // The assignment inside the lambda stores the RecyclerView in the field; the wait ends
        // only once it exists and has an adapter bound.
        waitFor(() -> (list = home.findViewById(R.id.rv_history_records)) != null && list.getAdapter() != null);
    }

    private NavController nav() {
        return Navigation.findNavController(home, R.id.nav_host_fragment);
    }

    /**
     * Runs up to 1000 rounds: each advances the main looper by 20 ms of fake time, then sleeps 10
     * ms of real time so worker threads can post their results. The final assertTrue fails the
     * test if the condition never held.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void menu(int id) throws Exception {
        shadowOf(home).clickMenuItem(id);
        // With a condition that is already true, this just runs one 20 ms idle step, enough for
        // the click's posted work to run.
        waitFor(() -> true);
    }

    private void click(View view, int id) throws Exception {
        view.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> shown(int id) {
        List<String> texts = new ArrayList<>();
        // Only children the RecyclerView has laid out are read, which is why the class asks for a
        // 2000dp-tall screen.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    /** Presses the positive button of the dialog on top. */
    private void confirm() throws Exception {
        // Relies on the confirmation being the newest dialog shown; android.R.id.button1 is the
        // positive button of a platform dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.button1);
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        // Reads names from the database rather than the adapter, so a test can check that a delete
        // reached storage as well as the screen.
        for (CalculationSavingRecord r : new HistoryDao(app).getAll()) names.add(r.getRecordName());
        return names;
    }

    /**
     * Rows show the record name in tv_givnen_date_text and the grouped principal in tv_duration.
     */
    @Test
    public void listsCalculationsDeletesOneAfterTheDialogAndAll() throws Exception {
        openHistory("Ravi", "anil", "Mohan");
        assertEquals(Arrays.asList("Ravi", "anil", "Mohan"), shown(R.id.tv_givnen_date_text));
        assertEquals(Arrays.asList("1,000", "2,000", "3,000"), shown(R.id.tv_duration));
        // The first row, Ravi, has total 1240, shown with grouping and a leading ": ".
        assertEquals(": 1,240", text(list.getChildAt(0), R.id.tv_remaining_amount));

        // Deletes the second row, anil; nothing changes until the dialog is confirmed.
        click(list.getChildAt(1), R.id.iv_delete_record);
        confirm();
        assertEquals(Arrays.asList("Ravi", "Mohan"), shown(R.id.tv_givnen_date_text));
        assertEquals(Arrays.asList("Ravi", "Mohan"), stored());

        menu(R.id.menu_del_records);
        confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(stored().isEmpty());
    }

    /**
     * The sorted order is polled with waitFor rather than checked after a single idle step.
     */
    @Test
    public void sortFlipsTheOrderByNameAndCalcModeTotalsTickedRows() throws Exception {
        openHistory("Ravi", "anil", "Mohan");
        menu(R.id.menu_sort_records); // the first press sorts A to Z, case ignored
        waitFor(() -> shown(R.id.tv_givnen_date_text).equals(Arrays.asList("anil", "Mohan", "Ravi")));
        menu(R.id.menu_sort_records);
        waitFor(() -> shown(R.id.tv_givnen_date_text).equals(Arrays.asList("Ravi", "Mohan", "anil")));

        menu(R.id.menu_calc_records); // rows now: Ravi 1,000 / Mohan 3,000 / anil 2,000
        View screen = home.findViewById(R.id.cl_root_history_records);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_grand_total).getVisibility());
        // The first row is now Ravi, so interest 240 and total 1,240.
        assertEquals("240", text(list.getChildAt(0), R.id.tv_interest_amount));
        assertEquals(": 1,240", text(list.getChildAt(0), R.id.tv_remaining_amount));
        // Ticking Ravi (1,000 / 1,240) and Mohan (3,000 / 3,720) gives count 2, principal
        // 1000+3000 = 4,000 and grand total 1240+3720 = 4,960.
        click(list.getChildAt(0), R.id.checkBox_addition);
        click(list.getChildAt(1), R.id.checkBox_addition);
        assertEquals("2", text(screen, R.id.tv_selected_count));
        assertEquals("4,000", text(screen, R.id.tv_principle_total));
        assertEquals("4,960", text(screen, R.id.tv_grand_total));
        click(list.getChildAt(0), R.id.checkBox_addition); // unticking takes the row out again
        // Only Mohan stays ticked: 3,000 and 3,720.
        assertEquals("1", text(screen, R.id.tv_selected_count));
        assertEquals("3,000", text(screen, R.id.tv_principle_total));
        assertEquals("3,720", text(screen, R.id.tv_grand_total));

        menu(R.id.menu_sort_records); // refused while ticks are kept by row
        click(list.getChildAt(0), R.id.iv_delete_record); // Ravi: Mohan's tick moves up with Mohan
        confirm();
        assertEquals(Arrays.asList("Mohan", "anil"), shown(R.id.tv_givnen_date_text));
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox_addition)).isChecked());
        click(list.getChildAt(0), R.id.iv_delete_record); // a ticked row leaves the totals
        confirm();
        // Deleting ticked Mohan brings the count from 1 to 0, and anil is the only row left in
        // storage.
        assertEquals("0", text(screen, R.id.tv_selected_count));
        assertEquals(Arrays.asList("anil"), stored());
    }

    /** Pdf mode, tick rows, PDF options: returns the options screen. */
    private View pdfOptions(String... names) throws Exception {
        // Entering pdf mode and pressing select-all ticks every row, so the pdf count shown must
        // equal the number of names.
        openHistory(names);
        menu(R.id.menu_pdf_export);
        View screen = home.findViewById(R.id.cl_root_history_records);
        click(screen, R.id.cb_check_all);
        assertEquals("" + names.length, text(screen, R.id.tv_pdf_select_count));
        return screen;
    }

    /**
     * Granting the permission first lets the generate button write the file straight away. The
     * view intent must carry the app's FileProvider authority and a read grant, and its last path
     * segment names the file under the external "PDF" files dir. Page 1 text is returned after the
     * file name and a newline so callers can check both.
     */
    private String generate(String fileName) throws Exception {
        ((EditText) home.findViewById(R.id.et_filename)).setText(fileName);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity activity = shadowOf(home);
        click(home.findViewById(R.id.nav_host_fragment), R.id.bt_generate_pdf);
        waitFor(() -> activity.peekNextStartedActivity() != null); // written on a worker thread
        Intent view = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.gardara.easy.interestcalculator.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String name = view.getData().getLastPathSegment();
        PdfReader reader = new PdfReader(new File(app.getExternalFilesDir("PDF"), name).getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        return name + "\n" + text;
    }

    @Test
    public void pdfExportWritesTheTickedRecordsAndOpensTheFile() throws Exception {
        // anil is the second row; unticking it leaves Ravi and Mohan selected.
        View screen = pdfOptions("Ravi", "anil", "Mohan");
        click(list.getChildAt(1), R.id.checkBox_addition); // untick anil
        assertEquals("2", text(screen, R.id.tv_pdf_select_count));
        click(screen, R.id.btn_pdf_create);
        // With rows ticked, the create button moves on to the PDF options destination.
        assertEquals(R.id.nav_pdf_options, nav().getCurrentDestination().getId());

        // The permission is not granted yet, so pressing generate asks for it with request code
        // 1001.
        click(home.findViewById(R.id.nav_host_fragment), R.id.bt_generate_pdf);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission(); // not granted yet
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(1001, asked.requestCode);
        // Takes the permission dialog's activity off the queue so the settings intent below is the
        // next one read.
        shadowOf(home).getNextStartedActivity(); // the system's permission dialog
        click(home.findViewById(R.id.nav_host_fragment), R.id.bt_generate_pdf); // refused, no rationale
        confirm(); // SETTINGS
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // No file may exist until the permission is granted and generate runs.
        assertFalse(new File(app.getExternalFilesDir("PDF"), "Loans.pdf").exists());

        // The name typed as "Loans" is saved as Loans.pdf, and the page text begins with that
        // name.
        String pdf = generate("Loans");
        assertTrue(pdf, pdf.startsWith("Loans.pdf\nLoans"));
        // Rows print grouped amounts (Mohan 3,000 / 720 / 3,720), while the grand-total line
        // prints sums of the ticked rows as plain floats: 1000+3000 = 4000.0, 240+720 = 960.0,
        // 1240+3720 = 4960.0.
        for (String part : new String[]{"On :", "Ravi", "1,000", "240", "1,240", "Mohan", "3,000", "720", "3,720",
                "GRAND TOTAL", "4000.0", "960.0", "4960.0", "Village Interest Calculator"})
            assertTrue(part + " in " + pdf, pdf.contains(part));
        // The unticked row must not reach the PDF.
        assertFalse(pdf, pdf.contains("anil"));
    }

    @Test
    public void generateWithNoRowTickedSaysSoAndUntickedOptionsAreLeftOut() throws Exception {
        View screen = pdfOptions("Ravi");
        // A second press on select-all unticks every row.
        click(screen, R.id.cb_check_all); // untick all
        assertEquals("0", text(screen, R.id.tv_pdf_select_count));
        click(screen, R.id.btn_pdf_create);
        // With nothing ticked, create shows the no_records_selected snackbar and the screen stays
        // on nav_history.
        assertEquals(app.getString(R.string.no_records_selected), text(home.getWindow().getDecorView(), R.id.snackbar_text));
        assertEquals(R.id.nav_history, nav().getCurrentDestination().getId());

        click(screen, R.id.cb_check_all);
        // Each option checkbox is clicked once to untick it, so the grand total, date and app
        // signature are left out of the page.
        click(screen, R.id.btn_pdf_create);
        for (int id : new int[]{R.id.cb_add_grand_total, R.id.cb_add_date, R.id.cb_add_app_signature})
            click(home.findViewById(R.id.nav_host_fragment), id);
        // An empty name yields a default name of the form PDF_dd - MM (MMM) - yyyy.pdf; (?s) lets
        // ".*" run across the line break between the name and the page text.
        String pdf = generate("");
        assertTrue(pdf, pdf.matches("(?s)PDF_\\d\\d - \\d\\d \\(\\w{3}\\) - \\d{4}\\.pdf\nPDF_.*Ravi.*1,000.*"));
        for (String part : new String[]{"On :", "GRAND TOTAL", "Village"})
            assertFalse(part + " in " + pdf, pdf.contains(part));
    }
}
