/*
 * Robolectric tests of the calculator on HomeActivity's start destination. The setup stores
 * English and FIRST_LAUNCH_KEY, empties the history, saved-record and sync tables through the
 * shared database helper, and builds the activity. Helpers type a principal, pick dates through
 * the DialogFragment tagged "datePicker", and press buttons, each followed by a one-second idle of
 * the main looper. The tests then read the result TextViews, snackbars, toasts, started intents
 * and the rows the DAOs return.
 */
package com.gardara.easy.interestcalculator.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.Snackbars;
import com.gardara.easy.interestcalculator.database.HistoryDao;
import com.gardara.easy.interestcalculator.database.InterestRecordDao;
import com.gardara.easy.interestcalculator.database.SavedRecordDbHelper;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.utils.SharedFlag;
import com.gardara.easy.interestcalculator.view.HomeActivity;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Calculate, pick a date, history row, save and share on the Home screen (CalculatorFragment,
 * HomeActivity's start destination). */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void startHome() throws Exception {
        Snackbars.forgetLeftover();
        // Committed before the activity is built, so it starts with these values and shows English
        // text.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("FIRST_LAUNCH_KEY", "NO").putString("LANG_KEY", "en").commit();
        SharedFlag.getInstance().setEnabled(false);
        // The database helper is process-wide, so rows from an earlier test are cleared from all
        // three tables before HomeActivity starts.
        new HistoryDao(app).deleteAll();
        new InterestRecordDao(app).deleteAll();
        SavedRecordDbHelper.getInstance(app).getWritableDatabase().delete("SYNC_STATUS_TABLE", null, null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void idle() {
        // Advances one second of fake time so posted work, dialog dismissals and snackbar
        // animations run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private DialogFragment picker() {
        // Returns null once the dialog fragment has been dismissed; the picker test uses this to
        // check that OK closes it.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("datePicker");
    }

    private DatePicker open(int field) {
        click(field);
        // Clicking a date field shows the picker dialog; its DatePicker is returned so a test can
        // set a date before pressing a button.
        return picker().requireView().findViewById(R.id.dp_date_pciker);
    }

    private String title() {
        return ((TextView) picker().requireView().findViewById(R.id.tv_dialogue_title)).getText().toString();
    }

    private void press(int button) {
        picker().requireView().findViewById(button).performClick();
        idle();
    }

    private void pick(int field, int y, int m, int d) {
        // DatePicker months are 0-based, so (2024, 2, 25) is 25 March 2024.
        open(field).updateDate(y, m, d);
        press(R.id.btn_interim_save);
    }

    /** 1,50,000 at 2 from 10 Jan 2023 to 25 Mar 2024: 1 year 2 months 15 days. */
    private void calculate() {
        ((EditText) view(R.id.et_principle_amount)).setText("150000");
        // Month 0 is January, so this is 10 Jan 2023; the next line picks 25 Mar 2024.
        pick(R.id.et_given_date, 2023, 0, 10);
        pick(R.id.et_return_date, 2024, 2, 25);
        click(R.id.btn_calculate);
    }

    /** The shown snackbar's text; it is then left to time out, so the next one shows at once. */
    private String snack() {
        // Snackbars.timeOut() ends this snackbar, so a following error shows at once instead of
        // queuing behind it.
        String text = text(R.id.snackbar_text);
        Snackbars.timeOut();
        return text;
    }

    @Test
    public void calculateShowsDurationInterestAndTotal() {
        calculate();
        // The principal is reformatted in place with Indian digit grouping.
        assertEquals("1,50,000", text(R.id.et_principle_amount));
        assertEquals(View.VISIBLE, view(R.id.result_group).getVisibility());
        // compound yearly: 1500*2*12 = 36000; then 1860*2 = 3720 a month: 2 months 7440 + 15 days 1860
        assertEquals(": 1 years 2 months 15 days", text(R.id.tv_duration_value));
        // The compound parts add up as 36000 + 7440 + 1860 = 45,300, and the total is 150000 +
        // 45300 = 1,95,300.
        assertEquals(": 45,300", text(R.id.tv_interest_value));
        assertEquals(": 1,95,300", text(R.id.tv_total_value));
        assertEquals("Compound Interest (12 months)", text(R.id.tv_interest_type));

        ((SwitchButton) view(R.id.sw_interest_type)).toggle();
        // Idling lets the switch's change apply before calculating again in the other mode.
        idle();
        click(R.id.btn_calculate);
        // simple: 3000 a month, 12 + 2 months and 15 days
        assertEquals(": 43,500", text(R.id.tv_interest_value));
        assertEquals(": 1,93,500", text(R.id.tv_total_value));
        assertEquals("Simple Interest", text(R.id.tv_interest_type));
    }

    @Test
    public void badInputsShowTheirMessageAndNoResult() {
        ((EditText) view(R.id.et_principle_amount)).setText("99");
        // Validation runs in this order: amount at least 100, then rate above 0, then given date
        // present, then return date not before given date. Each step fixes the previous error to
        // reach the next message.
        click(R.id.btn_calculate);
        assertEquals("The amount should be at least 100", snack());

        ((EditText) view(R.id.et_principle_amount)).setText("150000");
        ((EditText) view(R.id.et_compound_months)).setText("0");
        // With et_compound_months set to 0, the rate message is the one shown.
        click(R.id.btn_calculate);
        assertEquals("The interest rate should be more than 0", snack());

        ((EditText) view(R.id.et_compound_months)).setText("2");
        click(R.id.btn_calculate);
        assertEquals("Please pick the given date", snack());

        pick(R.id.et_given_date, 2024, 2, 25);
        pick(R.id.et_return_date, 2023, 0, 10);
        click(R.id.btn_calculate);
        assertEquals("The return date should not be before the given date", snack());

        // None of the refused calculations showed a result or wrote a history row.
        assertEquals(View.GONE, view(R.id.result_group).getVisibility());
        assertEquals(0, new HistoryDao(app).getAll().size());
    }

    @Test
    public void datePickerFillsTheTappedFieldOnOkOnly() {
        // The return date starts filled in, and the test later checks that picking the given date
        // leaves it as it was.
        String today = text(R.id.et_return_date);
        DatePicker dp = open(R.id.et_given_date);
        assertEquals("Given Date", title());
        dp.updateDate(2023, 0, 10);
        press(R.id.btn_interim_save);
        assertNull(picker());
        // Dates are written as "dd - MM (MMM) - yyyy" in English.
        assertEquals("10 - 01 (Jan) - 2023", text(R.id.et_given_date));
        assertEquals(today, text(R.id.et_return_date));

        dp = open(R.id.et_given_date);
        // Reopening the picker starts it at the date picked before, so January comes back as month
        // 0.
        assertEquals("2023 0 10", dp.getYear() + " " + dp.getMonth() + " " + dp.getDayOfMonth());
        dp.updateDate(2020, 5, 1);
        // Cancel closes the picker without writing the date that was set on it.
        press(R.id.btn_interim_cancel);
        assertEquals("10 - 01 (Jan) - 2023", text(R.id.et_given_date));

        dp = open(R.id.et_return_date);
        assertEquals("Return Date", title());
        Calendar now = Calendar.getInstance();
        // A return-date picker opened before any pick starts at today.
        assertEquals(now.get(Calendar.YEAR) + " " + now.get(Calendar.MONTH) + " " + now.get(Calendar.DAY_OF_MONTH),
                dp.getYear() + " " + dp.getMonth() + " " + dp.getDayOfMonth());
    }

    @Test
    public void eachCalculationAddsAHistoryRowNamedByDateAndTime() {
        // Two successful calculations give two history rows; the refused one after them adds none.
        calculate();
        click(R.id.btn_calculate);
        ((EditText) view(R.id.et_principle_amount)).setText("");  // a cleared amount is refused
        click(R.id.btn_calculate);
        assertEquals("The amount should be at least 100", snack());
        List<CalculationSavingRecord> rows = new HistoryDao(app).getAll();
        assertEquals(2, rows.size());
        CalculationSavingRecord row = rows.get(0);
        // The row name starts with today's date in this pattern, where yyyy follows "-" with no
        // space, then an HH:mm-like time; the brackets are escaped before the pattern is used as a
        // regex.
        String day = new SimpleDateFormat("dd - MM (MMM) -yyyy", Locale.US).format(new Date());
        assertTrue(row.getRecordName(), row.getRecordName().matches(day.replace("(", "\\(").replace(")", "\\)") + " \\d\\d:\\d\\d"));
        // The history row keeps the grouped amounts, the rate as "2.0", both picked dates, the
        // duration text and the compound flag.
        assertEquals("1,50,000|45,300|1,95,300|2.0|10 - 01 (Jan) - 2023|25 - 03 (Mar) - 2024|1 years 2 months 15 days|true",
                String.join("|", row.getPrincipalAmount(), row.getInterest(), row.getTotal(), row.getInterestRate(),
                        row.getGivenDate(), row.getReturnDate(), row.getDuration(), "" + row.isCompound()));
    }

    @Test
    public void saveIconSavesANamedRecordWithItsSyncRow() {
        calculate();
        click(R.id.iv_save_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_record_name)).setText("Ravi");
        ((EditText) dialog.findViewById(R.id.et_person_city)).setText("Guntur");
        ((EditText) dialog.findViewById(R.id.et_remarks)).setText("gold chain");
        // The positive button saves the record with its name, city and remarks, together with the
        // calculated amounts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        List<CalculationSavingRecord> records = new InterestRecordDao(app).getAll();
        assertEquals(1, records.size());
        CalculationSavingRecord r = records.get(0);
        assertEquals("Ravi|Guntur|gold chain|1,50,000|45,300|1,95,300", String.join("|",
                r.getRecordName(), r.getCity(), r.getRemarks(), r.getPrincipalAmount(), r.getInterest(), r.getTotal()));
        Cursor sync = SavedRecordDbHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT record_id, update_type, sync_status, saved_record_uid FROM SYNC_STATUS_TABLE", null);
        assertEquals(1, sync.getCount());
        sync.moveToFirst();
        // One sync row is written for the new record, with its id, update_type 1, sync_status 0
        // and the record's timestamp as saved_record_uid.
        assertEquals(r.getId() + " 1 0 " + r.getTimestamp(),
                sync.getLong(0) + " " + sync.getInt(1) + " " + sync.getInt(2) + " " + sync.getString(3));
        sync.close();
    }

    @Test
    public void shareIconSendsTheResultText() {
        calculate();
        click(R.id.iv_share_button);
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text uses plain numbers such as 150000 and 45300, unlike the grouped values
        // on screen.
        for (String part : new String[]{"Principal Amount :150000", "Given Date : 10 - 01 (Jan) - 2023",
                "Return Date : 25 - 03 (Mar) - 2024", "Duration : 1 years 2 months 15 days",
                "Interest Rate : 2.0", "Interest : 45300", "Total Amount : 195300", "Compound Interest (12 months)"}) {
            assertTrue(part + " in " + shared, shared.contains(part));
        }
        ((SwitchButton) view(R.id.sw_interest_type)).toggle();
        idle();
        click(R.id.btn_calculate);
        click(R.id.iv_share_button);
        shared = ((Intent) shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // After switching to simple interest and recalculating, the shared text names only the
        // simple mode.
        assertTrue(shared, shared.contains("Simple Interest") && !shared.contains("Compound"));
    }

    @Test
    public void saveAndShareRefuseBeforeACalculationAndSaveWithoutAName() {
        // Before any calculation, save opens no dialog and share starts no activity; each shows
        // the same toast, which makes two.
        click(R.id.iv_save_button);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(R.id.iv_share_button);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please calculate first", ShadowToast.getTextOfLatestToast());

        calculate();
        click(R.id.iv_save_button);
        // Confirming the save dialog with an empty name is refused with a snackbar and writes no
        // record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("No record added: enter a name", snack());
        assertEquals(0, new InterestRecordDao(app).getAll().size());
    }
}
