/*
 * Lets the user record a part payment against a saved interest record and see what is left to pay.
 * The record arrives through the activity-scoped CalculationSavingViewModel, and the return date
 * arrives through DatePickerViewModel. The calculate button parses the typed payment and validates
 * it. If the return date is today, it reuses the record's stored total; otherwise it runs
 * InterestCalculator from the record's given date to the return date. Calculating turns the save
 * button on, and any edit of the amount or date turns it off again. Saving inserts a transaction
 * row, moves the record's principal and given date forward, and navigates up.
 */
package com.gardara.easy.interestcalculator.ui.interimpay;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.database.InterestRecordDao;
import com.gardara.easy.interestcalculator.database.InterimTransactionDao;
import com.gardara.easy.interestcalculator.datepicker.DatePickerFragment;
import com.gardara.easy.interestcalculator.datepicker.DatePickerViewModel;
import com.gardara.easy.interestcalculator.model.CalculatedRecord;
import com.gardara.easy.interestcalculator.model.CalculationRecord;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.model.DatePickResult;
import com.gardara.easy.interestcalculator.model.TransactionRecord;
import com.gardara.easy.interestcalculator.utils.IndianNumberFormatter;
import com.gardara.easy.interestcalculator.utils.InterestCalculator;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class InterimPayFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by showSavingRecord. parseInputs, calculateInterest, the same-day branch and saving all
     * read it, so it must have arrived before the user calculates.
     */
    private CalculationSavingRecord savingRecord;

    private NumberFormat numberFormat;
    private DatePickerViewModel datePickerViewModel;

    /**
     * The interim payment typed by the user, not the record's principal; it is 0 after a failed
     * parse.
     */
    private float principal;
    /**
     * Principal plus interest up to the return date, either from the calculator or parsed from the
     * stored total.
     */
    private float totalAmount;

    /**
     * Total minus payment, truncated to whole units by the int cast; saving needs at least 100
     * here.
     */
    private int remainingAmount;

    /**
     * The record's principal, parsed from its stored text before each calculation.
     */
    private float principalAmount;

    private Calendar returnDate, interimDate, todayCalendar;

    private SimpleDateFormat dateFormat;

    /**
     * datePicked is true only after the user opens the picker, so onDateSelected ignores a value
     * that the shared LiveData replays when observed.
     */
    private boolean fractionEnabled, lmcExcluded, datePicked=false;

    public InterimPayFragment() {
    }

    private EditText amountEditText, dateEditText, remarkEditText;
    private TextView totalAmountView, remainAmountView, interimDurationView;
    private TextView givenDateView, durationView;

    private Button saveButton;

    private ConstraintLayout rootLayout;

    private Context context;

    private int selectedYear, selectedMonth, selectedDay;
    /**
     * Compound mode handed to the calculator, derived from lmcExcluded in updateLmcFlag.
     */
    private int lmcFlag;

    @Override
    public void onStop() {
        super.onStop();
        datePickerViewModel.getDateLiveData().removeObservers(getViewLifecycleOwner());
    }

    /**
     * calType is passed to DatePickerFragment unchanged; the month is the 0-based Calendar month
     * kept in selectedMonth.
     */
    public void showDatePicker(int calType, int year, int month, int day) {
        DatePickerFragment.newInstance(calType, year, month, day)
                .show(requireActivity().getSupportFragmentManager(), getString(R.string.interim_date));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale", "NonConstantResourceId"})
    @Override
    public void onClick(View view) {
        hideKeyboard();
        switch (view.getId()) {
            case R.id.btn_interim_calc:
                // parseInputs fills principal, totalAmount and interimDate, which validateInputs
                // checks next.
                parseInputs();
                if (validateInputs()) {
                    // Compares the day only. When the return date is today, the stored total and
                    // duration are reused instead of recalculating.
                    boolean sameDay = dateFormat.format(todayCalendar.getTime()).equals(dateFormat.format(returnDate.getTime()));
                    // Save becomes available once the inputs pass validation; an edit of the
                    // amount or date turns it off again.
                    setSaveEnabled(true);

                    if (sameDay) {
                        totalAmountView.setText(savingRecord.getTotal());
                        interimDurationView.setText(savingRecord.getDuration());
                        try {
                            // In this branch the stored principal amount and total become the
                            // principal and the total. A parse failure leaves the previous values
                            // in place.
                            principalAmount = Objects.requireNonNull(numberFormat.parse(savingRecord.getPrincipalAmount())).floatValue();
                            totalAmount = Objects.requireNonNull(numberFormat.parse(savingRecord.getTotal())).floatValue();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Example: a total of 12,500.75 and a payment of 5,000 leave (int) 7500.75
                        // = 7500. A payment above the total shows a snackbar and sets the
                        // remainder to 0, which save then refuses.
                        if (principal > totalAmount) {
                            showSnackbar(R.string.interim_bigger_than_principle);
                            remainingAmount = 0;
                            remainAmountView.setText("0");
                        } else {
                            remainingAmount = (int) (totalAmount - principal);
                            remainAmountView.setText(IndianNumberFormatter.formatNumber(remainingAmount + ""));
                        }
                    } else {
                        calculateInterest();
                    }

                }
                break;
            case R.id.btn_interim_save:
                // A remainder below 100 is refused here, including the 0 set when the payment
                // exceeds the total.
                if (remainingAmount < 100) {
                    showSnackbar(R.string.remaining_amount_is_less);
                } else {
                    saveTransaction();
                }
                break;
            case R.id.et_interim_date:
                // Set before the picker opens so that onDateSelected accepts the result that comes
                // back.
                datePicked = true;
                hideKeyboard();
                // The picker opens on the last chosen date, or on today's date at first use.
                showDatePicker(1, selectedYear, selectedMonth, selectedDay);
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void calculateInterest() {
        // Preferences are read on every calculation, so a settings change takes effect on the next
        // one.
        loadPreferences();

        float rate;
        boolean rateInRupees;
        int compoundMonths;

        // A bad stored principal, rate or compound months ends the calculation silently, leaving
        // the views and totalAmount as they were.
        try {
            principalAmount = Objects.requireNonNull(numberFormat.parse(savingRecord.getPrincipalAmount())).floatValue();
            rate = Float.parseFloat(savingRecord.getInterestRate());
            rateInRupees = savingRecord.isRateInRupees();
            compoundMonths = Integer.parseInt(savingRecord.getCompoundMonths());
        } catch (NumberFormatException | ParseException e) {
            return;
        }

        // The period runs from the record's given date, held in interimDate, to the chosen return
        // date. The calculation uses the record's principal, not the payment.
        CalculationRecord calculationRecord = new CalculationRecord();
        calculationRecord.setPrincipal(principalAmount);
        calculationRecord.setInterestRate(rate);
        calculationRecord.setStartDate(interimDate);
        calculationRecord.setEndDate(returnDate);
        calculationRecord.setRateInRupees(rateInRupees);
        calculationRecord.setCompound(savingRecord.isCompound());
        calculationRecord.setCompoundMonths(compoundMonths);
        calculationRecord.setCompoundMode(lmcFlag);
        calculationRecord.setFractionShown(fractionEnabled);

        CalculatedRecord calculatedRecord = InterestCalculator.getInstance().calculate(calculationRecord);

        Log.d("InterimPayFragment", "calculateInterestForInterimDate: " + calculatedRecord);

        totalAmount = calculatedRecord.getTotal();
        // Formatted to two decimals before IndianNumberFormatter groups it; parseInputs later
        // reads this text back through numberFormat.
        totalAmountView.setText(IndianNumberFormatter.formatNumber(String.format("%.2f", totalAmount)));

        if (principal > totalAmount) {
            showSnackbar(R.string.interim_bigger_than_principle);
            remainingAmount = 0;
            remainAmountView.setText("0");
        } else {
            remainingAmount = (int) (totalAmount - principal);

            StringBuilder duration = new StringBuilder();
            // The duration is built as years, months and days from the calculator result. It is
            // updated only when the payment does not exceed the total.
            duration.append(calculatedRecord.getYears()).append(" ").append(getString(R.string.txt_year)).append(" ").append(calculatedRecord.getMonth()).append(" ").append(getString(R.string.txt_month)).append(" ").append(calculatedRecord.getDays()).append(" ").append(getString(R.string.txt_days));
            interimDurationView.setText(duration);
            remainAmountView.setText(IndianNumberFormatter.formatNumber(remainingAmount + ""));
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null; the NullPointerException from requireNonNull is
            // caught and dropped.
            if (imm.isAcceptingText())
                imm.hideSoftInputFromWindow(Objects.requireNonNull(requireActivity().getCurrentFocus()).getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.getLocalizedMessage();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deduct_fragment, container, false);

        rootLayout = view.findViewById(R.id.cl_root);

        Button interimCalcButton = view.findViewById(R.id.btn_interim_calc);
        saveButton = view.findViewById(R.id.btn_interim_save);

        dateEditText = view.findViewById(R.id.et_interim_date);
        amountEditText = view.findViewById(R.id.et_interim_amount);
        remarkEditText = view.findViewById(R.id.et_interim_remark);

        totalAmountView = view.findViewById(R.id.tv_total_amount);
        remainAmountView = view.findViewById(R.id.tv_remain_amount);

        interimDurationView = view.findViewById(R.id.tv_interim_duration);

        givenDateView = view.findViewById(R.id.tv_givnen_date_text);
        durationView = view.findViewById(R.id.tv_duration);

        // LiveData delivers an already posted record only once the view lifecycle is started,
        // which is after this method returns and after the formats below exist.
        observeSavingRecord();

        interimCalcButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        dateEditText.setOnClickListener(this);

        // Keyboard input is disabled on the date field, so the date changes only through the
        // picker; clicks still reach onClick.
        dateEditText.setInputType(InputType.TYPE_NULL);
        dateEditText.setFocusable(false);

        // Must match the pattern in parseInputs and setTodayDate, because this text is saved as
        // the record's given date and parsed back later. Locale.US keeps the MMM month abbreviation
        // in English whatever the device locale.
        dateFormat = new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US);
        // Activity-scoped, so the picker dialog and this fragment share the same instance.
        datePickerViewModel = new ViewModelProvider(requireActivity()).get(DatePickerViewModel.class);
        datePickerViewModel.getDateLiveData().observe(getViewLifecycleOwner(), this::onDateSelected);

        // Puts today's date in the date field and sets returnDate, so validation has a return date
        // before the user picks one.
        setTodayDate();

        // Indian grouping, so text such as "1,23,456" parses to 123456; the amount watcher formats
        // with the same locale.
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));

        amountEditText.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry, since replacing the text below fires afterTextChanged
            // again.
            private boolean isUpdating;

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @SuppressLint("DefaultLocale")
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isUpdating) {
                    return;
                }
                isUpdating = true;

                String originalString = editable.toString();
                // Drops every non-digit, including a decimal point, so "12.50" becomes 1250 and
                // "1,00,000" becomes 100000 before it is grouped again.
                String cleanString = originalString.replaceAll("[^\\d]", "");

                double parsed = 0;
                // An empty field leaves an empty string, which fails to parse and keeps 0.
                try {
                    parsed = Double.parseDouble(cleanString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                NumberFormat formatter = NumberFormat.getInstance(new Locale("en", "IN"));
                String formatted = formatter.format(parsed);
                editable.replace(0, editable.length(), formatted);
                // A value of 0 is shown as an empty field; this nested change returns early
                // because isUpdating is still true.
                if (editable.toString().equals("0"))
                    amountEditText.setText("");

                isUpdating = false;

                // Any amount edit, including this reformat, makes the last calculation stale, so
                // save is turned off.
                setSaveEnabled(false);
            }
        });

        dateEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @SuppressLint("DefaultLocale")
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A new return date likewise needs a fresh calculation before saving.
                setSaveEnabled(false);
            }
        });
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void observeSavingRecord() {
        // This is the same activity-scoped instance that receives postSavingRecord, so a record
        // set by another screen is visible here.
        CalculationSavingViewModel savingViewModel = new ViewModelProvider(requireActivity()).get(CalculationSavingViewModel.class);
        savingViewModel.getSavingRecord().observe(getViewLifecycleOwner(),
                this::showSavingRecord);
    }

    @SuppressLint("SetTextI18n")
    private void showSavingRecord(CalculationSavingRecord calculationSavingRecord) {
        // Fills the header views from the stored strings; the stored total and duration stay on
        // screen until a calculation replaces them.
        givenDateView.setText(calculationSavingRecord.getRecordName());
        durationView.setText(calculationSavingRecord.getPrincipalAmount());
        totalAmountView.setText(calculationSavingRecord.getTotal());
        interimDurationView.setText(calculationSavingRecord.getDuration());
        savingRecord = calculationSavingRecord;
    }

    private void loadPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // Both settings default to false when the preference has never been set.
        fractionEnabled = settings.getBoolean("FRACTION", false);
        lmcExcluded = settings.getBoolean("LMC_EXC", false);
        updateLmcFlag();
    }

    private void saveTransaction() {
        // context comes from onAttach.
        InterimTransactionDao interimTransactionRepository = new InterimTransactionDao(context);
        TransactionRecord transactionRecord = new TransactionRecord();

        // The transaction takes the record's id so that InterimTransactionsFragment can list it by
        // record id. Its fields serve as slots: name holds the principal, date the total, amount
        // the payment, account the remainder, category the return date text, reference the remark
        // and tag the duration.
        transactionRecord.setId(savingRecord.getId());
        transactionRecord.setName("" + principalAmount);
        transactionRecord.setDate("" + totalAmount);
        transactionRecord.setAmount("" + principal);
        transactionRecord.setAccount("" + remainingAmount);
        transactionRecord.setCategory(dateEditText.getText().toString());
        transactionRecord.setReference(remarkEditText.getText().toString());
        transactionRecord.setTag(interimDurationView.getText().toString());
        transactionRecord.setRemark("");

        // The row is inserted before updateSavingRecord runs, so it keeps the principal and total
        // of this period rather than the advanced values.
        interimTransactionRepository.insert(transactionRecord);

        updateSavingRecord();

        NavHostFragment.findNavController(this).navigateUp();
    }

    /**
     * The interim date comes from the record's given date text. After a ParseException the payment
     * becomes 0, which validation refuses; the other values not yet assigned keep their contents.
     */
    private void parseInputs() {
        String principalString = amountEditText.getText().toString();
        // The total is read from its view, which holds either the stored total or the last
        // calculated one.
        String totalAmountString = totalAmountView.getText().toString();

        try {
            principal = Objects.requireNonNull(numberFormat.parse(principalString)).floatValue();
            totalAmount = Objects.requireNonNull(numberFormat.parse(totalAmountString)).floatValue();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US);
            // getGivenDate must follow the "dd - MM (MMM) - yyyy" pattern; parsing yields midnight
            // of that day.
            Date date = simpleDateFormat.parse(savingRecord.getGivenDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Objects.requireNonNull(date));
            interimDate = Calendar.getInstance();
            interimDate.setTime(Objects.requireNonNull(date));

        } catch (ParseException e) {
            showSnackbar(R.string.amount_is_lesser);
            e.printStackTrace();
            principal = 0;
        }
    }

    private boolean validateInputs() {

        int messageId;

        amountEditText.clearFocus();
        dateEditText.setCursorVisible(false);
        remarkEditText.clearFocus();

        // The checks run in order, so only the first failing one shows its message.
        if (principal < 100) {
            messageId = R.string.amount_is_lesser;
            amountEditText.requestFocus();
        } else if (returnDate == null) {
            messageId = R.string.return_date_null;
        } else if (interimDate.after(returnDate)) {
            messageId = R.string.interim_date_should_be_bigger;
        } else {
            return true;
        }

        showSnackbar(messageId);
        return false;
    }

    private void onDateSelected(DatePickResult dateResult) {
        if (datePicked) {
            selectedYear = dateResult.getYear();
            selectedMonth = dateResult.getMonth();
            selectedDay = dateResult.getDay();

            returnDate = Calendar.getInstance();
            // set changes only the year, month and day, so returnDate keeps the time of day from
            // getInstance.
            returnDate.set(selectedYear, selectedMonth, selectedDay);
            String date = dateFormat.format(returnDate.getTime());
            dateEditText.setText(date);
        }
    }

    // Set Today date (day, month and year)
    private void setTodayDate() {
        // Cleared so that a date replayed from DatePickerViewModel is not taken as the user's
        // choice until the picker is opened.
        datePicked = false;
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US);
        String date = dateFormat.format(calendar.getTime());
        dateEditText.setText(date);

        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DATE);
        returnDate = Calendar.getInstance();
        returnDate.set(selectedYear, selectedMonth, selectedDay);

        // The same-day check compares the return date against todayCalendar.
        todayCalendar = Calendar.getInstance();
        returnDate.set(selectedYear, selectedMonth, selectedDay);
    }

    @SuppressLint("SetTextI18n")
    private void showSnackbar(int messageId) {
        // Needs rootLayout from onCreateView, so it can run only once the view exists.
        Snackbar snackbar = Snackbar.make(rootLayout, messageId, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snackbar_color));
        TextView snackbarMessage = snackbarView.findViewById(R.id.snackbar_text);
        snackbarMessage.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        snackbarMessage.setTextSize(20);
        snackbar.show();
    }

    /**
     * Moves the record forward so that the next interim payment starts from this return date with
     * the remainder as its principal. Its interim payment count goes up by one per payment.
     */
    private void updateSavingRecord() {
        long id = savingRecord.getId();
        // The remainder is stored as plain digits with no grouping; numberFormat.parse reads it
        // back as the next principal.
        savingRecord.setPrincipalAmount("" + remainingAmount);
        savingRecord.setGivenDate("" + dateEditText.getText().toString());
        savingRecord.setInterimPayCount(savingRecord.getInterimPayCount() + 1);

        // Written under the record's own id, so the same stored record is overwritten.
        new InterestRecordDao(context).update(id, savingRecord);
    }

    private void updateLmcFlag() {
        // 1 when the LMC_EXC preference is on, otherwise 0. It is passed to the calculator through
        // setCompoundMode.
        lmcFlag = lmcExcluded ? 1 : 0;
    }

    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        // The background drawable follows the enabled state.
        saveButton.setBackgroundResource(!enabled ? R.drawable.button_bg_round_rect_disable : R.drawable.button_bg_round_rect);
    }
}
