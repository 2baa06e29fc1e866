/*
 * Drives the interest calculator screen: it reads a principal, a rate and two dates, hands them
 * with the stored settings to InterestCalculator, and shows the duration, interest and total.
 * onCreateView finds the views, wires the listeners, loads preferences and sets the return date to
 * today. In edit mode it also observes a selected saved record, which loadRecord copies into the
 * inputs and recalculates. Fields such as calculatedResult, durationText and principalAmount are
 * written by calculate() and read later by save, update and share, so those actions depend on an
 * earlier successful calculation. A calculation that does not come from a saved record is also
 * logged to the history table, and every third counted calculation tries to show an interstitial
 * ad.
 */
package com.gardara.easy.interestcalculator.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.database.HistoryDao;
import com.gardara.easy.interestcalculator.database.InterestRecordDao;
import com.gardara.easy.interestcalculator.datepicker.DatePickerFragment;
import com.gardara.easy.interestcalculator.datepicker.DatePickerViewModel;
import com.gardara.easy.interestcalculator.model.AppSettings;
import com.gardara.easy.interestcalculator.model.CalculatedRecord;
import com.gardara.easy.interestcalculator.model.CalculationRecord;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.model.DatePickResult;
import com.gardara.easy.interestcalculator.ui.savedrecords.SavedRecordViewModel;
import com.gardara.easy.interestcalculator.utils.IndianNumberFormatter;
import com.gardara.easy.interestcalculator.utils.InterestCalculator;
import com.gardara.easy.interestcalculator.utils.TimestampFormatter;
import com.suke.widget.SwitchButton;

import android.icu.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Acts as the single click listener for the calculate, share and save icons and both date fields,
 * and onClick dispatches on the view id.
 */
public class CalculatorFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "CalculatorFragment";

    private SwitchButton interestSwitch;
    private EditText principalInput, rateInput, givenDateInput, returnDateInput;

    /**
     * principal and interestRate are parsed in calculate() before validation, so they can hold
     * values that were then rejected; principalAmount is the copy read by save, update and share.
     */
    private float principal, interestRate, principalAmount;

    /**
     * isFromSavedRecord stops calculate() from writing a history row when a saved record is
     * replayed. isRateInRupees picks the rate hint and whether the shared rate gets a percent
     * suffix.
     */
    private boolean isCompound = true, lastMonthExcluded = false, showFraction = false, isRateInRupees = true, isFromSavedRecord = false;

    private int compoundMonths = 12;
    private int compoundMode = 0; // 0 = Normal Compound, 1 = Exclude Last Month
    private String durationText;

    /**
     * Month fields are zero-based, as Calendar.MONTH returns them, and they seed the date picker.
     * The given-date fields stay 0 until a date is picked or loaded.
     */
    private int givenYear, returnYear, givenMonth, returnMonth, givenDay, returnDay;

    private Calendar givenDate, returnDate;
    private TextView durationView, interestView, totalView, interestTypeView, percentageHint;
    private SimpleDateFormat dateFormat;
    private NumberFormat numberFormat;

    private Group resultGroup;
    private ConstraintLayout rootLayout;

    private TextInputLayout rateLayout;

    private InterstitialAd interstitialAd;
    /**
     * Counts accepted calculations for the every-third ad rule, and it does not move while an ad
     * is pending.
     */
    private int calculationCount = 0;

    /**
     * Set when an ad was due but not loaded yet. It freezes calculationCount on its multiple of
     * three so the next calculation retries the ad.
     */
    private boolean adPending = false;

    private Context context; // Fragment context
    private CalculatedRecord calculatedResult;
    /**
     * -1 means no saved record is being edited. loadRecord sets it, and the save or update buttons
     * in the dialog reset it.
     */
    private long editingRecordId = -1;
    private String editingName = null,
            editingCity = null,
            editingRemarks = null;

    private SavedRecordViewModel savedRecordsViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the DAOs, dialogs, toasts and the interstitial, which all take a Context
        // rather than the fragment.
        this.context = context;
        Log.d(TAG, "onAttach: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same pattern is used to parse saved dates back in loadRecord, so it must match the
        // text written into the date fields.
        dateFormat = new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US);
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Log.d(TAG, "onCreateView: ");

        // Every view looked up here must exist before loadPreferences runs, because that method
        // sets the rate hint, the percent label and the switch.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // ==================== FIND VIEWS ====================
        // Input fields
        principalInput = root.findViewById(R.id.et_principle_amount);
        rateInput = root.findViewById(R.id.et_compound_months);
        givenDateInput = root.findViewById(R.id.et_given_date);
        returnDateInput = root.findViewById(R.id.et_return_date);
        interestSwitch = root.findViewById(R.id.sw_interest_type);
        // Result display views
        durationView = root.findViewById(R.id.tv_duration_value);
        interestView = root.findViewById(R.id.tv_interest_value);
        totalView = root.findViewById(R.id.tv_total_value);
        interestTypeView = root.findViewById(R.id.tv_interest_type);
        rateLayout = root.findViewById(R.id.il_interest_rate); // Container for rate input
        resultGroup = root.findViewById(R.id.result_group); // Group to show/hide results
        rootLayout = root.findViewById(R.id.cl_root); // Root layout for Snackbar
        percentageHint = root.findViewById(R.id.tv_percentage_indication);
        // ==================== SET DEFAULT VALUES ====================
        rateInput.setText("2");
        // ==================== LISTENERS ====================

        // Switch listener for interest type (Simple / Compound)
        interestSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Persists the choice at once so loadPreferences restores it next time. It also
            // updates isCompound, which calculate() reads.
            saveInterestType(isChecked);
        });

        // Format principal amount with Indian digit grouping
        principalInput.addTextChangedListener(new TextWatcher() {

            // Replacing the text inside afterTextChanged fires the watcher again, and this flag
            // makes that nested call return at once.
            boolean isFormatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormatting) return;
                isFormatting = true;
                // Removes every non-digit, including the commas added on the previous pass and any
                // decimal point, so only whole amounts survive; for example "1,23,4567" becomes
                // "1234567".
                String str = s.toString().replaceAll("[^\\d]", "");
                double value;
                try {
                    value = Double.parseDouble(str);
                } catch (NumberFormatException e) {
                    // An empty field, such as after deleting the last digit, fails to parse and is
                    // treated as 0.
                    value = 0;
                    e.printStackTrace();
                }
                // Format with Indian digit grouping
                NumberFormat indianFormat = NumberFormat.getInstance(new Locale("en", "IN"));
                // Regroups the digits in Indian style, so 1234567 becomes "12,34,567".
                s.replace(0, s.length(), indianFormat.format(value));
                // Clear input if zero
                if (s.toString().equals("0")) principalInput.setText("");
                // Cleared only after both the replace and the possible setText(""), so neither of
                // them re-formats.
                isFormatting = false;
            }
        });

        // Button listeners
        Button btnCalculate = root.findViewById(R.id.btn_calculate);
        ImageView ivShare = root.findViewById(R.id.iv_share_button);
        ImageView ivSave = root.findViewById(R.id.iv_save_button);

        // All three buttons share onClick, which tells them apart by view id.
        btnCalculate.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivSave.setOnClickListener(this);

        // Date pickers
        givenDateInput.setOnClickListener(this);
        returnDateInput.setOnClickListener(this);
        // With no input type and no focus, a tap never opens the keyboard and only reaches
        // onClick, which opens the picker.
        givenDateInput.setInputType(InputType.TYPE_NULL);
        givenDateInput.setFocusable(false);
        returnDateInput.setInputType(InputType.TYPE_NULL);
        returnDateInput.setFocusable(false);

        // ================== OBSERVE PICKED DATE ==================
        new ViewModelProvider(requireActivity())
                .get(DatePickerViewModel.class)
                .getDateLiveData()
                .observe(getViewLifecycleOwner(), dateResult -> {
                    // Called whenever a date is selected
                    onDateSelected(dateResult);
                });

        // Number format with Indian digit grouping
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        // numberFormat is assigned first so that any later calculate() can parse the grouped
        // principal. initReturnDate gives returnDate a default so validation only has to check the
        // given date.
        loadPreferences();
        initReturnDate();
        observeSavedRecords();
        // Load ad
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so one is likely ready for the next
                // third calculation.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        loadAd();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Runs for every click, before the action, so the keyboard does not cover the results or
        // the picker.
        hideKeyboard();

        switch (v.getId()) {

            case R.id.btn_calculate:
                // Cleared so that a manual calculation is logged to history, unlike a replay from
                // loadRecord.
                isFromSavedRecord = false;
                calculate();
                maybeShowAd();// Trigger calculation logic
                break;

            case R.id.et_given_date:
                // Pick type 1 marks the given date and 2 the return date, and DatePickResult
                // reports which one came back. The last chosen values seed the picker.
                showDatePicker(1, givenYear, givenMonth, givenDay);
                break;

            case R.id.et_return_date:
                showDatePicker(2, returnYear, returnMonth, returnDay);
                break;

            case R.id.iv_share_button:
                shareResult(); // Trigger Share Click logic
                break;

            case R.id.iv_save_button:
                onSaveClicked();// Trigger Save Click logic
                break;
        }
    }

    private void maybeShowAd() {
        Log.d(TAG, "showTheAdv: " + calculationCount);

        // For example, counts 3, 6 and 9 qualify. If the ad is not loaded at 3, adPending keeps
        // the count at 3, so the next calculation checks again instead of waiting for 6.
        if (calculationCount > 0 && calculationCount % 3 == 0) {
            if (interstitialAd.isLoaded()) {
                adPending = false;
                interstitialAd.show();
                Log.d(TAG, "showTheAdv: Show....");
            } else {
                // calculate() stops incrementing while this is true, which keeps the
                // multiple-of-three condition met until an ad is shown.
                adPending = true;
                Log.d(TAG, "showTheAdv: Still Adv not Loaded");

            }
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void calculate() {
        // Validate and parse principal and interest rate
        try {
            // The en-IN format parses grouped text such as "1,23,456" as 123456. Empty text throws
            // ParseException, which sets principal to 0 so that validation rejects it. A bad rate
            // throws NumberFormatException, which shows a snackbar and stops.
            principal = Objects.requireNonNull(numberFormat.parse(principalInput.getText().toString())).floatValue();
            interestRate = Float.parseFloat(rateInput.getText().toString());
        } catch (NumberFormatException e) {
            showSnackbar(R.string.check_principle_interest);
            return;
        } catch (ParseException e) {
            e.printStackTrace();
            principal = 0;
        }

        // Taken before validation, so a rejected principal also lands here, and the save guard
        // only checks principal and interestRate for zero.
        principalAmount = principal;

        // Validate inputs
        if (!validateInputs()) return;

        // Counting happens only after validation passes, so rejected inputs never bring an ad
        // closer.
        if (!adPending) {
            calculationCount++;
        }

        // Build the calculation input
        CalculationRecord calculationRecord = new CalculationRecord();

        calculationRecord.setPrincipal(principal);
        calculationRecord.setInterestRate(interestRate);
        calculationRecord.setStartDate(givenDate);
        calculationRecord.setEndDate(returnDate);
        calculationRecord.setRateInRupees(isRateInRupees);
        calculationRecord.setCompound(isCompound);
        calculationRecord.setCompoundMonths(compoundMonths);
        calculationRecord.setCompoundMode(compoundMode);
        calculationRecord.setFractionShown(showFraction);

        // Kept until the next successful calculation; a failed attempt returns earlier and leaves
        // the previous result in place.
        calculatedResult = InterestCalculator.getInstance().calculate(calculationRecord);

        resultGroup.setVisibility(View.VISIBLE);
        // The same text is shown here, stored with saved records and put into the shared summary.
        durationText = calculatedResult.getYears() + " " + getString(R.string.txt_year) + " " + calculatedResult.getMonth() + " " + getString(R.string.txt_month) + " " + calculatedResult.getDays() + " " + getString(R.string.txt_days);
        durationView.setText(": " + durationText);
        // showFraction decides the rounding before Indian grouping; for example, 1234.567 shows as
        // two decimals 1234.57 or whole 1235.
        if (showFraction) {
            interestView.setText(": " + IndianNumberFormatter.formatNumber(String.format("%.2f", calculatedResult.getInterest())));
            totalView.setText(": " + IndianNumberFormatter.formatNumber(String.format("%.2f", calculatedResult.getTotal())));
        } else {
            interestView.setText(": " + IndianNumberFormatter.formatNumber(String.format("%.0f", calculatedResult.getInterest())));
            totalView.setText(": " + IndianNumberFormatter.formatNumber(String.format("%.0f", calculatedResult.getTotal())));
        }

        // Only shown in compound mode, naming the compounding period read from COMP_MONTHS.
        String months = " (" + compoundMonths + " " + getString(R.string.compound_months_hint) + ")";

        if (isCompound)
            interestTypeView.setText(getString(R.string.compound_interest) + months);
        else interestTypeView.setText(getString(R.string.simple_interest));


        // The timestamp serves as the record name, so saveRecord's empty-name check passes. City
        // and remarks are left empty for history rows.
        if (!isFromSavedRecord)
            saveRecord(currentTimestamp(), "", "", "HISTORY_TABLE");
    }

    private boolean validateInputs() {
        // Amount validation
        principalInput.clearFocus();
        principalInput.setCursorVisible(false);
        rateInput.clearFocus();

        // Rejects amounts under 100, including the 0 set after a failed parse; for example, 99 is
        // rejected and 100 passes.
        if (principal < 100) {
            principalInput.requestFocus();
            showSnackbar(R.string.amount_is_lesser);
            return false;
        }

        // Interest validation
        if (interestRate <= 0) {
            // A zero or negative rate is rejected before any date checks.
            showSnackbar(R.string.interest_is_lesser);
            rateInput.requestFocus();
            return false;
        }

        // Date validations
        if (givenDate == null) {
            // givenDate is null until the user picks a date or loadRecord fills it. returnDate
            // always has the default from initReturnDate.
            showSnackbar(R.string.return_date_null);
            return false;
        }

        // Only a given date strictly after the return date fails, so equal dates pass.
        if (givenDate.after(returnDate)) {
            showSnackbar(R.string.return_date_should_be_bigger);
            return false;
        }
        return true;
    }

    private void observeSavedRecords() {
        // savedRecordsViewModel is assigned only in this branch, and loadRecord, its only other
        // user, is reached only through this observer.
        if (AppSettings.getInstance().isEditMode()) {

            // Activity scope lets a record selected on another screen reach this fragment.
            savedRecordsViewModel = new ViewModelProvider(requireActivity()).get(SavedRecordViewModel.class);

            savedRecordsViewModel.getSelectedRecord().observe(
                    getViewLifecycleOwner(),
                    this::loadRecord
            );
        }
    }

    private void loadAd() {
        // Load Interstitial
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadPreferences() {
        // Load preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The count is stored as a string, so text that is not a number makes parseInt throw
        // NumberFormatException.
        compoundMonths = Integer.parseInt(Objects.requireNonNull(preferences
                .getString("COMP_MONTHS", "12")));
        showFraction = preferences.getBoolean("FRACTION", false);
        lastMonthExcluded = preferences.getBoolean("LMC_EXC", false);

        isCompound = preferences.getBoolean("P_INT_TYPE", true);

        // The preference is on for a rate in % a year, so a missing key means rupees per 100 a month.
        isRateInRupees = !preferences.getBoolean("P_INT_TYPE_RUPEE", false);
        // Rupee mode hides the percent label and uses the rupee hint, and percent mode does the
        // opposite.
        if (isRateInRupees) {
            percentageHint.setVisibility(View.GONE);
            rateLayout.setHint(getResources().getString(R.string.interest_rate_info));
        } else {
            percentageHint.setVisibility(View.VISIBLE);
            rateLayout.setHint(getResources().getString(R.string.interest_rate_percent));
        }

        // Runs after both flags are read, because it turns lastMonthExcluded into compoundMode and
        // sets the switch from isCompound.
        applyCompoundMode();
    }

    // ------------------------- Save Functions -------------------------

    private void showSaveDialog() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.record_name_prompt, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptsView);

        EditText et_record_name = promptsView.findViewById(R.id.et_record_name);
        EditText et_person_city = promptsView.findViewById(R.id.et_person_city);
        EditText et_remarks = promptsView.findViewById(R.id.et_remarks);

        AlertDialog dialog = builder.create();
        // Not cancelable, so only the dialog's own buttons close it.
        dialog.setCancelable(false);

        // Positive Button
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.alert_save_button),
                (d, which) -> {
                    // The positive button always inserts a new row, even when an existing record
                    // was loaded for editing.
                    saveRecord(
                            et_record_name.getText().toString(),
                            et_person_city.getText().toString(),
                            et_remarks.getText().toString(),
                            "INTEREST_RECORDS"
                    );
                    editingRecordId = -1; // No record is being edited anymore
                }
        );

        // Negative Button
        dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.alert_cancel_button),
                (d, which) -> d.cancel()
        );

        // =====================Updating Existing Record==================
        if (editingRecordId != -1) {

            // Shown only when a record was loaded: the header changes, the fields are prefilled,
            // and a third button updates that record in place.
            TextView header = promptsView.findViewById(R.id.tv_dialogue_header);
            header.setText(getString(R.string.save_or_update));

            // Prefill fields with existing data
            et_record_name.setText(editingName);
            et_person_city.setText(editingCity);
            et_remarks.setText(editingRemarks);

            // Neutral Button for updating
            dialog.setButton(
                    DialogInterface.BUTTON_NEUTRAL,
                    getString(R.string.alert_update),
                    (d, which) -> {
                        // Writes over the row whose id loadRecord stored, using the current inputs
                        // and result.
                        updateRecord(
                                et_record_name.getText().toString(),
                                et_person_city.getText().toString(),
                                et_remarks.getText().toString()
                        );
                        editingRecordId = -1; // Clear flag after update
                    }
            );
        }

        dialog.show();
    }

    @SuppressLint("DefaultLocale")
    private void saveRecord(String recordName, String city, String remarks, String table) {
        // An empty name shows a snackbar and saves nothing. History calls always pass a timestamp
        // name, so only the dialog can hit this.
        if (recordName == null || recordName.isEmpty()) {
            showSnackbar(R.string.no_record_added);
            return;
        }

        boolean success;
        CalculationSavingRecord record = new CalculationSavingRecord();
        // The principal is stored with two decimals, so 150000 becomes "150000.00". The rate uses
        // float text, so 2 becomes "2.0".
        record.setPrincipalAmount(String.format("%.2f", principalAmount));
        record.setInterestRate("" + interestRate);
        record.setDuration(durationText);
        // Dates are stored as displayed text, and loadRecord parses them back with dateFormat.
        record.setGivenDate(givenDateInput.getText().toString());
        record.setReturnDate(returnDateInput.getText().toString());
        record.setCompound(isCompound);
        record.setRateInRupees(isRateInRupees);
        record.setCompoundMonths("" + compoundMonths);
        // Holds the save time as its own field; history rows also carry the time in their name.
        record.setTimestamp(TimestampFormatter.formatCurrentTimestamp());
        if (showFraction) {
            record.setTotal(String.format("%.2f", calculatedResult.getTotal()));
            record.setInterest(String.format("%.2f", calculatedResult.getInterest()));
        } else {
            record.setTotal(String.format("%.0f", calculatedResult.getTotal()));
            record.setInterest(String.format("%.0f", calculatedResult.getInterest()));
        }

        record.setRecordName(recordName);
        record.setCity(city);
        record.setRemarks(remarks);

        // Any table name other than "INTEREST_RECORDS" goes to the history DAO. A failed insert
        // shows nothing.
        if (table.equals("INTEREST_RECORDS")) {
            success = new InterestRecordDao(context)
                    .insert(record);
            if (success) {
                showSnackbar(R.string.saved_success);
            }
        } else {
            success = new HistoryDao(context)
                    .insert(record);
            if (success)
                showSnackbar(R.string.added_history);
        }

    }
    // ------------------------- Save Functions -------------------------

    private void onSaveClicked() {
        // durationText is set only by a successful calculation, so it stays null until then and
        // the dialog cannot open before one.
        if (principal == 0 || interestRate == 0 || durationText == null || durationText.isEmpty()) {
            Toast.makeText(context, R.string.please_calculate_before_save, Toast.LENGTH_LONG).show();
        } else {
            showSaveDialog();
        }
    }

    // ------------------------- Date Picker -------------------------
    public void showDatePicker(int pickType, int year, int month, int day) {
        // The chosen date does not come back from this call. It arrives through
        // DatePickerViewModel, which onCreateView observes.
        DatePickerFragment.newInstance(pickType, year, month, day)
                .show(requireActivity().getSupportFragmentManager(), "datePicker");
    }

    private void onDateSelected(DatePickResult res) {
        // DatePickResult marks whether the pick came from the given-date field, and so which date
        // to update.
        if (res.isGivenDate()) {
            applyGivenDate(res);
        } else {
            applyReturnDate(res);
        }
    }

    private void applyGivenDate(DatePickResult res) {
        givenYear = res.getYear();
        givenMonth = res.getMonth();
        givenDay = res.getDay();

        // getInstance keeps the current time of day, and set replaces only the year, month and
        // day.
        givenDate = Calendar.getInstance();
        givenDate.set(givenYear, givenMonth, givenDay);

        // Shown in the same pattern loadRecord parses, so the text can be saved and read back.
        String formatted = dateFormat.format(givenDate.getTime());
        givenDateInput.setText(formatted);
    }

    private void applyReturnDate(DatePickResult res) {
        returnYear = res.getYear();
        returnMonth = res.getMonth();
        returnDay = res.getDay();

        returnDate = Calendar.getInstance();
        returnDate.set(returnYear, returnMonth, returnDay);

        String formatted = dateFormat.format(returnDate.getTime());
        returnDateInput.setText(formatted);
    }

    private void initReturnDate() {

        // Get current date
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        // Format for display
        SimpleDateFormat sdf = new SimpleDateFormat("dd - MM (MMM) - yyyy", java.util.Locale.US);
        String formattedDate = sdf.format(calendar.getTime());
        returnDateInput.setText(formattedDate);

        // Set current date for calculations
        returnYear = calendar.get(Calendar.YEAR);
        returnMonth = calendar.get(Calendar.MONTH);
        returnDay = calendar.get(Calendar.DAY_OF_MONTH);

        returnDate = Calendar.getInstance();
        // Built the same way as a picked date, from a fresh instance with only year, month and day
        // set.
        returnDate.set(returnYear, returnMonth, returnDay);

    }

    // ---------------------- Compound Mode Handling ----------------------
    private void applyCompoundMode() {
        // setting Compound Mode to use in calculation or calculation Provider
        compoundMode = lastMonthExcluded ? 1 : 0;

        //this is for main Screen UI
        interestSwitch.setChecked(isCompound);
    }


    // ------------------------- Share Functionality -------------------------
    @SuppressLint("DefaultLocale")
    private void shareResult() {
        // Stays null until the first successful calculation, and the toast reuses the
        // calculate-first message.
        if (calculatedResult == null) {
            Toast.makeText(context, R.string.please_calculate_before_save, Toast.LENGTH_LONG).show();
            return;
        }

        String interestRateText;
        // The " %" suffix is added only when isRateInRupees is false.
        if (isRateInRupees) {
            interestRateText = String.format("%.1f", interestRate);
        } else {
            interestRateText = String.format("%.1f", interestRate) + " %";
        }

        String months = " (" + compoundMonths + " " + getString(R.string.compound_months_hint) + ")";
        // The principal is concatenated as a float, so 150000 prints as "150000.0". Interest and
        // total are always rounded to whole numbers here, whatever showFraction says.
        String str = getString(R.string.principle_amount) + " :" + principalAmount + "\n" +
                getString(R.string.given_date) + " : " + givenDateInput.getText().toString() + "\n" +
                getString(R.string.return_date) + " : " + returnDateInput.getText().toString() + "\n" +
                getString(R.string.interest_duration) + " : " + durationText + "\n" +
                getString(R.string.interest_rate) + " : " + interestRateText + "\n" +
                getString(R.string.final_interest) + " : " + String.format("%.0f", calculatedResult.getInterest()) + "\n" +
                getString(R.string.total_amount) + " : " + String.format("%.0f", calculatedResult.getTotal()) + "\n" +
                (isCompound ? getString(R.string.compound_interest) + months : getString(R.string.simple_interest)) +
                "\n\nThis was shared via Village Interest Calculator App \n" +
                "Android App: https://play.example/apps/interestcalculator\n" +
                "iOS App: https://apps.example/interestcalculator";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, str);
        // A chooser lets the user pick the app that receives the plain-text summary.
        startActivity(Intent.createChooser(intent, "Share Via"));
    }

    // ------------------------- Utility Functions -------------------------

    private void showSnackbar(int stringId) {
        // 1️⃣ Create Snackbar
        Snackbar snackbar = Snackbar.make(
                rootLayout,             // root layout of Fragment
                stringId,                // message
                Snackbar.LENGTH_LONG
        );

        // 2️⃣ Get Snackbar’s root view
        View snackbarView = snackbar.getView();

        // 3️⃣ Customize background color
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snackbar_color));

        // 4️⃣ Customize text size & color
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // Styles the Snackbar's own text view, found by its library id.
        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark)); // Text color
        textView.setTextSize(18f);  // Text size in sp

        // 5️⃣ Show Snackbar
        snackbar.show();

    }

    /**
     * Builds the name for history rows, the display date pattern plus hour and minute.
     */
    private String currentTimestamp() {

        // Get current date - time
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        // Format for display
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd - MM (MMM) -yyyy HH:mm",
                java.util.Locale.US
        );
        return sdf.format(calendar.getTime());
    }

    private void hideKeyboard() {
        // requireNonNull throws NullPointerException when no view has focus, and that case is
        // caught and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(
                        Objects.requireNonNull(requireActivity().getCurrentFocus()).getWindowToken(),
                        0
                );
            }
        } catch (NullPointerException e) {
            e.getLocalizedMessage();
        }
    }

    // Save Interest Type (Simple or Compound) when user toggles switch
    private void saveInterestType(boolean isChecked) {
        // Updates the in-memory flag as well as the preference, so the next calculation uses the
        // new type without reloading.
        isCompound = isChecked;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("P_INT_TYPE", isCompound);
        editor.apply();
    }

    @SuppressLint("SimpleDateFormat")
    private void loadRecord(CalculationSavingRecord record) {
        // Keeps the id and text fields so the save dialog can prefill them and update this row.
        editingRecordId = record.getId();
        editingName = record.getRecordName();
        editingCity = record.getCity();
        editingRemarks = record.getRemarks();
        // The stored principal text passes through the principal watcher, which regroups its
        // digits.
        principalInput.setText(record.getPrincipalAmount());
        rateInput.setText(record.getInterestRate());
        givenDateInput.setText(record.getGivenDate());
        returnDateInput.setText(record.getReturnDate());
        try {
            // Text that does not match dateFormat throws ParseException, which skips the rebuilt
            // dates and the recalculation but still clears edit mode below.
            Date given = dateFormat.parse(record.getGivenDate());
            Date returnn = dateFormat.parse(record.getReturnDate());
            givenDateInput.setText(record.getGivenDate());
            returnDateInput.setText(record.getReturnDate());
            Calendar c = Calendar.getInstance();
            c.setTime(Objects.requireNonNull(given));
            givenYear = c.get(Calendar.YEAR);
            givenMonth = c.get(Calendar.MONTH);
            givenDay = c.get(Calendar.DAY_OF_MONTH);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(Objects.requireNonNull(returnn));
            returnYear = c1.get(Calendar.YEAR);
            returnMonth = c1.get(Calendar.MONTH);
            returnDay = c1.get(Calendar.DAY_OF_MONTH);
            givenDate = Calendar.getInstance();
            returnDate = Calendar.getInstance();
            givenDate.set(givenYear, givenMonth, givenDay);
            returnDate.set(returnYear, returnMonth, returnDay);
            // Set just before calculate() so the replay shows results without adding a history
            // row.
            isFromSavedRecord = true;
            calculate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Edit mode is cleared and the observer removed so the same selection is not loaded again
        // when the view lifecycle restarts.
        AppSettings.getInstance().setEditMode(false);
        savedRecordsViewModel.getSelectedRecord().removeObservers(getViewLifecycleOwner());
    }

    @SuppressLint("DefaultLocale")
    private void updateRecord(String recordName, String city, String remarks) {
        // An empty name returns with no message, unlike saveRecord.
        if (recordName == null || recordName.isEmpty()) {
            return;
        }

        CalculationSavingRecord calculationSavingRecord = new CalculationSavingRecord();
        // Unlike saveRecord, the principal is stored as plain float text, so 150000 becomes
        // "150000.0".
        calculationSavingRecord.setPrincipalAmount(principalAmount + "");
        calculationSavingRecord.setInterestRate(interestRate + "");
        calculationSavingRecord.setDuration(durationText);
        calculationSavingRecord.setGivenDate(givenDateInput.getText().toString());
        calculationSavingRecord.setReturnDate(returnDateInput.getText().toString());
        calculationSavingRecord.setCompound(isCompound);
        calculationSavingRecord.setRateInRupees(isRateInRupees);
        calculationSavingRecord.setCompoundMonths("" + compoundMonths);
        if (showFraction) {
            calculationSavingRecord.setTotal(String.format("%.2f", calculatedResult.getTotal()));
            calculationSavingRecord.setInterest(String.format("%.2f", calculatedResult.getInterest()));
        } else {
            calculationSavingRecord.setTotal(String.format("%.0f", calculatedResult.getTotal()));
            calculationSavingRecord.setInterest(String.format("%.0f", calculatedResult.getInterest()));
        }

        calculationSavingRecord.setRecordName(recordName);
        calculationSavingRecord.setCity(city);
        calculationSavingRecord.setRemarks(remarks);

        // Targets editingRecordId, which the dialog's update button resets right after this
        // returns.
        if (new InterestRecordDao(context)
                .update(editingRecordId, calculationSavingRecord)) {
            showSnackbar(R.string.update_success);
        }
    }
}
// ------------------------- End of CalculatorFragment -------------------------
