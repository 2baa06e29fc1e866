/*
 * Lists stored interest records with their interest and total recalculated up to today, and lets
 * the user search, sort, share, edit, open payments for, delete, sum or export them. Records are
 * read from InterestRecordDao on a background thread. Each one is turned into a CalculationRecord,
 * run through InterestCalculator and rebuilt as a display record, and the result is handed back to
 * the main thread in displayedRecords. That one list feeds whichever adapter is active: the plain
 * list, a calculation-mode adapter whose selections update principal and grand totals, or a
 * PDF-mode adapter whose selections are collected into an activity-scoped view model. The two
 * SparseBooleanArray fields are shared with the selection adapters and are reset each time a
 * selection mode is switched on, and onCreateView must prepare views, labels, today's date and
 * these arrays before loadRecords starts.
 */
package com.gardara.easy.interestcalculator.ui.savedrecords;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.gardara.easy.interestcalculator.AppExecutors;
import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.database.InterestRecordDao;
import com.gardara.easy.interestcalculator.model.AppSettings;
import com.gardara.easy.interestcalculator.model.CalculatedRecord;
import com.gardara.easy.interestcalculator.model.CalculationRecord;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.ui.interimpay.CalculationSavingViewModel;
import com.gardara.easy.interestcalculator.ui.pdfview.PdfRecordsViewModel;
import com.gardara.easy.interestcalculator.utils.IndianNumberFormatter;
import com.gardara.easy.interestcalculator.utils.InterestCalculator;
import com.gardara.easy.interestcalculator.utils.ProgressDialogHelper;
import com.gardara.easy.interestcalculator.utils.RecordNameComparator;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Acts as the listener for all three adapters, so row actions from the plain list and selection
 * changes from both selection modes all call back into this fragment.
 */
public class SavedRecordsFragment extends Fragment implements SavedRecordListAdapter.RecordActionListener, DeletableSelectionRecordAdapter.DeleteSelectionListener, SelectionRecordAdapter.SelectionChangeListener {

    private static final String TAG = "SavedRecordsFragment";
    private Context context;
    private InterestRecordDao recordRepository;
    private ProgressDialogHelper loadingHelper;

    private ConstraintLayout rootLayout;
    private RecyclerView recyclerView;
    private Group bottomBarGroup, pdfBarGroup;
    private TextView selectedCountView, principleTotalView, grandTotalView, noRecordsView, pdfSelectCountView;
    private CheckBox checkAllBox;

    private AppExecutors appExecutors;

    /**
     * Records as read from the database; after a non-empty load this is a separate list object
     * from displayedRecords.
     */
    private List<CalculationSavingRecord> allRecords;
    /**
     * The recalculated records every adapter is built on; positions stored in selectedPositions
     * and pdfSelectedPositions index into this list.
     */
    private List<CalculationSavingRecord> displayedRecords;
    private SavedRecordListAdapter recordsAdapter;
    private SelectionRecordAdapter pdfAdapter;
    private DeletableSelectionRecordAdapter selectAdapter;

    /**
     * sortAscending starts false, so the first sort press flips it to true and sorts ascending.
     */
    private boolean calcMode = false, pdfMode = false, sortAscending = false;
    private int selectedPdfCount = 0, selectedCount = 0;

    /**
     * Running sums of principal and total for records selected in calculation mode; they are
     * zeroed only by resetAll.
     */
    private double principleTotal = 0.0, grandTotal = 0.0;

    /**
     * Position-to-selected maps whose same instances are passed to the selection adapters, so
     * writes from either side are seen by both.
     */
    private SparseBooleanArray selectedPositions, pdfSelectedPositions;

    private NumberFormat numberFormat;

    private InterstitialAd interstitialAd;
    /**
     * Counts calls to maybeShowAd; only even counts try to show an ad.
     */
    private int adCounter = 0;

    private boolean fractionEnabled;
    private boolean lmcExcluded;
    /**
     * 1 when the LMC_EXC preference is on, otherwise 0; copied into every CalculationRecord.
     */
    private int compoundMode = 0;
    private String yearLabel;
    private String monthLabel;
    private String dayLabel;
    private SavedRecordViewModel recordViewModel;
    private CalculationSavingViewModel interimPayViewModel;
    /**
     * End date for every recalculation, set once per onCreateView by initToday.
     */
    private Calendar todayCalendar;

    @SuppressLint("DefaultLocale")
    private List<CalculationSavingRecord> calculateRecords(List<CalculationSavingRecord> records) {
        // A new list is assigned to the field before the loop, so afterwards displayedRecords is
        // this freshly built list, in the same order as records, rather than the list created in
        // onCreateView. This runs on the loader thread.
        displayedRecords = new LinkedList<>();
        for (CalculationSavingRecord record : records) {
            CalculationRecord calculationRecord = toCalculationRecord(record);
            CalculatedRecord interestRecord = InterestCalculator.getInstance().calculate(calculationRecord);
            // The display record keeps the saved fields and gains the newly computed duration,
            // interest, total and return date.
            CalculationSavingRecord savingRecord = buildSavingRecord(interestRecord, record);
            displayedRecords.add(savingRecord);
        }
        return displayedRecords;
    }

    private void toggleCalcMode() {
        // Switching either mode first turns the other one off, so at most one bottom bar is
        // visible at a time.
        pdfBarGroup.setVisibility(View.GONE);
        pdfMode = false;
        if (!calcMode) {
            calcMode = true;
            bottomBarGroup.setVisibility(View.VISIBLE);
            // Selections are cleared before the adapter is built, because the adapter is given
            // selectedPositions itself.
            resetAll();
            selectAdapter = new DeletableSelectionRecordAdapter(displayedRecords, context, this, selectedPositions);
            recyclerView.setAdapter(selectAdapter);
            maybeShowAd();
        } else {
            calcMode = false;
            bottomBarGroup.setVisibility(View.GONE);
            // Leaving calculation mode attaches a fresh plain-list adapter over the same
            // displayedRecords; the running totals stay as they were until the next resetAll.
            recordsAdapter = new SavedRecordListAdapter(displayedRecords, context, this);
            recyclerView.setAdapter(recordsAdapter);
        }
    }

    private void togglePdfMode() {
        bottomBarGroup.setVisibility(View.GONE);
        calcMode = false;
        if (!pdfMode) {
            pdfMode = true;
            pdfBarGroup.setVisibility(View.VISIBLE);
            resetAll();
            // pdfSelectedPositions is shared with this adapter and is also written by
            // onSelectionChanged and onSelectAllChanged, and generatePdf reads it.
            pdfAdapter = new SelectionRecordAdapter(displayedRecords, context, this, pdfSelectedPositions, true);
            recyclerView.setAdapter(pdfAdapter);
            maybeShowAd();
        } else {
            pdfMode = false;
            pdfBarGroup.setVisibility(View.GONE);
            recordsAdapter = new SavedRecordListAdapter(displayedRecords, context, this);
            recyclerView.setAdapter(recordsAdapter);
        }
    }

    private void clearRecords() {
        // Both lists are cleared because after a load they can be different objects; each adapter
        // that was ever created is notified, since any of them may hold displayedRecords.
        displayedRecords.clear();
        allRecords.clear();
        if (recordsAdapter != null) recordsAdapter.notifyDataSetChanged();
        if (selectAdapter != null) selectAdapter.notifyDataSetChanged();
        if (pdfAdapter != null) pdfAdapter.notifyDataSetChanged();
    }

    private void resetSelectionTotals() {
        // deselectAllItems writes false for every current position, so the map ends with an entry
        // per row rather than empty.
        deselectAllItems();
        selectedCount = 0;
        selectedCountView.setText("0");
        principleTotalView.setText("");
        grandTotalView.setText("");
    }

    private void resetPdfSelection() {
        selectAllPdfItems(false);
        selectedPdfCount = 0;
        pdfSelectCountView.setText("0");
        // If the box was checked, this fires its listener, which runs onSelectAllChanged(false)
        // and clears the PDF selection once more.
        checkAllBox.setChecked(false);
    }

    private OnRecordsChangedListener createRefreshCallback() {
        // The refresh covers the whole list because a sort can move any row; it targets
        // recordsAdapter, since sortRecords is only called outside the selection modes.
        return () -> {
            if (!displayedRecords.isEmpty()) {
                recordsAdapter.notifyItemRangeChanged(0, displayedRecords.size());
            }
        };
    }

    private void confirmDeleteAll() {
        String title = getString(R.string.delete_all_alert_title, getString(R.string.saved));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.alert_ok_button), (dialog, which) -> {
            // OK removes every stored record and then empties the in-memory lists; cancel only
            // closes the dialog.
            recordRepository.deleteAll();
            clearRecords();
        });
        builder.setNegativeButton(getString(R.string.alert_cancel_button), (dialog, which) -> {
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private CalculationRecord toCalculationRecord(CalculationSavingRecord record) {
        CalculationRecord cr = new CalculationRecord();
        // Precondition: the saved interest rate and compound months are numeric text, and the
        // principal is text the en-IN NumberFormat can parse, such as 1,00,000, which parses to
        // 100000.
        cr.setInterestRate(Float.parseFloat(record.getInterestRate()));
        // A ParseException from the principal or the date skips the rest of this block and is
        // ignored, so a record whose principal fails to parse also gets no start date set here.
        try {
            cr.setPrincipal(Objects.requireNonNull(numberFormat.parse(record.getPrincipalAmount())).floatValue());
            // The given date must match this pattern exactly, with an English month abbreviation
            // in the brackets because of Locale.US; buildSavingRecord writes return dates in the
            // same pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US);
            Date d = sdf.parse(record.getGivenDate());
            Calendar c = Calendar.getInstance();
            c.setTime(Objects.requireNonNull(d));
            cr.setStartDate(c);

        } catch (ParseException ignored) {
        }
        // Every record is calculated up to the same todayCalendar instance.
        cr.setEndDate(todayCalendar);
        cr.setCompound(record.isCompound());
        cr.setCompoundMonths(Integer.parseInt(record.getCompoundMonths()));
        cr.setCompoundMode(compoundMode);
        cr.setFractionShown(fractionEnabled);
        cr.setRateInRupees(record.isRateInRupees());
        return cr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building adapters, dialogs, the DAO and the ad, which all need a Context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to the activity, so screens this fragment navigates to can
        // get the same instances.
        recordViewModel = new ViewModelProvider(requireActivity()).get(SavedRecordViewModel.class);
        interimPayViewModel = new ViewModelProvider(requireActivity()).get(CalculationSavingViewModel.class);
        appExecutors = new AppExecutors();
        setHasOptionsMenu(true);
        // Load Preferences from Settings
        loadPreferences();
        // Indian grouping, used to turn principal and total strings such as 1,00,000 back into
        // numbers in toCalculationRecord and onCalcSelectionChanged.
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_options, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // MenuBuilder is a restricted AppCompat class, hence the RestrictedApi suppression; the
        // cast lets icons show for items in the overflow menu.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_records).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering reaches only the plain-list adapter, so the selection-mode adapters
                // are unaffected. Returning false leaves the SearchView to run its default submit
                // action.
                if (recordsAdapter != null) recordsAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (recordsAdapter != null) recordsAdapter.getFilter().filter(query);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected: " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.menu_calc_records:
                toggleCalcMode();
                return true;
            case R.id.menu_del_records:
                confirmDeleteAll();
                return true;
            case R.id.menu_pdf_export:
                togglePdfMode();
                // Unlike the other cases this breaks instead of returning, so the result comes
                // from the super call.
                break;
            case R.id.menu_sort_records:
                // Sorting, and flipping its direction, happen only in plain-list mode, so the
                // order of displayedRecords does not change while the selection arrays index into
                // it.
                if (!calcMode && !pdfMode) {
                    sortAscending = !sortAscending;
                    if (recordsAdapter != null && allRecords != null) {
                        sortRecords(sortAscending);
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCalcSelectionChanged(int position, int value) {
        // value is added to the count as given; for example, 1 and then -1 leave it at 0.
        selectedCount += value;
        try {
            // selectedPositions is read as the state before this change. A position not yet marked
            // true is being added, so its amounts are summed, and a marked one is subtracted. With
            // principals 1,00,000 and 50,000 selected, principleTotal becomes 150000.0.
            if (!selectedPositions.get(position)) {
                // Each amount goes from a parsed Number to its text and then to a double, because
                // the stored strings carry Indian grouping that Double.parseDouble cannot read
                // directly.
                principleTotal += Double.parseDouble(Objects.requireNonNull(numberFormat.parse(displayedRecords.get(position).getPrincipalAmount())).toString());
                grandTotal += Double.parseDouble(Objects.requireNonNull(numberFormat.parse(displayedRecords.get(position).getTotal())).toString());
            } else {
                principleTotal -= Double.parseDouble(Objects.requireNonNull(numberFormat.parse(displayedRecords.get(position).getPrincipalAmount())).toString());
                grandTotal -= Double.parseDouble(Objects.requireNonNull(numberFormat.parse(displayedRecords.get(position).getTotal())).toString());
            }
            Log.d("Values", "Selected :" + selectedPositions);
            selectedCountView.setText("" + selectedCount);
            // The totals reach IndianNumberFormatter as the double's text, for example "150000.0".
            principleTotalView.setText("" + IndianNumberFormatter.formatNumber("" + principleTotal));
            grandTotalView.setText("" + IndianNumberFormatter.formatNumber("" + grandTotal));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onSelectionChanged(int position, int value) {
        // Unlike calculation mode, the reported value also sets the position: 1 marks it selected,
        // and any other value unselects it.
        selectedPdfCount += value;
        pdfSelectCountView.setText("" + selectedPdfCount);
        pdfSelectedPositions.put(position, value == 1);
    }

    @Override
    public void onPaymentAction(CalculationSavingRecord item, long id, int action) {
        // Counts toward the every-second-call ad before leaving the screen.
        maybeShowAd();
        Bundle bundle = new Bundle();
        // The record id and action travel as navigation arguments; the full record is posted to
        // the activity-scoped view model after navigation is requested.
        bundle.putLong("record_id", id);
        bundle.putInt("view_id", action);
        NavHostFragment.findNavController(this).navigate(R.id.nv_interimpay_viewpager, bundle);
        interimPayViewModel.postSavingRecord(item);
    }

    @Override
    public void onUpdate(CalculationSavingRecord item) {
        // Records with any interim payment cannot be edited; the user only gets a message.
        if (item.getInterimPayCount() > 0) {
            showSnackbar(R.string.record_update_not_allowed, null);
        } else {
            // Otherwise edit mode is switched on in AppSettings and the record is handed over
            // through the activity-scoped view model before returning to the previous screen.
            AppSettings.getInstance().setEditMode(true);
            recordViewModel.setSelectedRecord(item);
            NavHostFragment.findNavController(this).navigateUp();
        }

    }

    @Override
    public void onRecordDeleted(long recordId) {
        // The success message appears only when the DAO reports a deletion; the in-memory lists
        // are not changed here.
        if (recordRepository.deleteById(recordId)) {
            showSnackbar(R.string.delete_success, null);
        }
    }


    @Override
    @SuppressLint("DefaultLocale")
    public void onShare(CalculationSavingRecord item) {
        String yearlyInterestRate;
        // A rate in rupees is shown as a bare number with one decimal; otherwise a percent sign is
        // added, so 2 becomes "2.0 %".
        if (item.isRateInRupees()) {
            yearlyInterestRate = String.format("%.1f", Float.parseFloat(item.getInterestRate()));
        } else {
            yearlyInterestRate = String.format("%.1f", Float.parseFloat(item.getInterestRate())) + " %";
        }
        // Used only when the record is compound; with 12 compound months it reads " (12 ", then
        // the hint text, then ")".
        String compoundInterestLabel = " (" + item.getCompoundMonths() + " " + getString(R.string.compound_months_hint) + ")";

        // One label-and-value line per field, followed by the interest type line and a fixed
        // closing text with download links.
        String msg = getString(R.string.person_name) + " : " + item.getRecordName() + "\n-------------------------------- \n" +
                getString(R.string.principle_amount) + " : " + item.getPrincipalAmount() + "\n" +
                getString(R.string.given_date) + " : " + item.getGivenDate() + "\n" +
                getString(R.string.return_date) + " : " + item.getReturnDate() + "\n" +
                getString(R.string.interest_duration) + " : " + item.getDuration() + "\n" +
                getString(R.string.interest_rate) + " : " + yearlyInterestRate + "\n" +
                getString(R.string.final_interest) + " : " + item.getInterest() + "\n" +
                getString(R.string.total_amount) + " : " + item.getTotal() + "\n" +
                (item.isCompound() ? getString(R.string.compound_interest) + compoundInterestLabel : getString(R.string.simple_interest)) +
                "\n\nThis was shared via Village Interest Calculator App \n" +
                "Android App: https://apps.example/android/interest-calculator\n" +
                "iOS App: https://apps.example/ios/interest-calculator";
        Intent intent = new Intent().setAction(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, msg);
        // A chooser is shown so the user picks which app receives the text.
        startActivity(Intent.createChooser(intent, "Share Via"));
    }


    @Override
    public void onShowRemarks(String remarks) {
        // Non-empty remarks are shown as literal text through the -1 marker; null or empty remarks
        // show a fixed message.
        if (remarks != null && !remarks.isEmpty()) {
            showSnackbar(-1, remarks);
        } else {
            showSnackbar(R.string.no_remarks, null);
        }
    }

    /**
     * Sorts displayedRecords by record name in the given direction and then calls listener; the
     * direction is fixed when the comparator is built.
     */
    void sortWithCallback(final OnRecordsChangedListener listener, boolean ascending) {
        // The tasks hold the listener until the sort finishes, so the refresh is never dropped.
        appExecutors.diskIO().execute(() -> {
            RecordNameComparator comparator = new RecordNameComparator(ascending);
            Log.d(TAG, "IO Execution");

            // networkIO posts to the main thread, where the adapters read the list, so the list
            // handed to them is sorted in place there. The refresh callback runs only after this
            // sort completes.
            appExecutors.networkIO().execute(() -> {
                Collections.sort(displayedRecords, comparator);
                // With a null listener the list is still sorted, but no adapter is told.
                if (listener == null) return;
                listener.onRecordsChanged();
            });
        });
    }

    private void loadPreferences() {

        // Both flags default to false when the user never changed the setting.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        fractionEnabled = sharedPreferences.getBoolean("FRACTION", false);
        lmcExcluded = sharedPreferences.getBoolean("LMC_EXC", false);
        updateCompoundMode();
    }

    private void updateCompoundMode() {
        compoundMode = (lmcExcluded) ? 1 : 0;
    }

    private void generatePdf() {

        Log.d(TAG, "generatePDFFile: " + pdfSelectedPositions.toString());
        // Selected records are copied in list order; positions missing from pdfSelectedPositions
        // read as false.
        List<CalculationSavingRecord> records = new ArrayList<>();
        int maxSize = displayedRecords.size();
        for (int i = 0; i < maxSize; i++) {
            if (pdfSelectedPositions.get(i)) {
                records.add(displayedRecords.get(i));
            }
        }
        // Activity-scoped, so the PDF options screen navigated to just before can obtain the same
        // instance.
        PdfRecordsViewModel vm = new ViewModelProvider(requireActivity()).get(PdfRecordsViewModel.class);
        vm.setRecords(records);
    }

    private void loadRecords() {
        // A load always returns to plain-list mode.
        calcMode = false;
        pdfMode = false;
        bottomBarGroup.setVisibility(View.GONE);

        // The progress dialog is dismissed in onRecordsLoaded once the post below runs.
        loadingHelper = new ProgressDialogHelper(getContext());
        loadingHelper.show();

        // Bound to the main looper so onRecordsLoaded, which touches views and adapters, runs on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            // The database read and the interest calculation both run on this plain thread.
            allRecords = recordRepository.getAll();
            // With no stored records, calculateRecords is skipped. displayedRecords then stays the
            // empty list set in onCreateView, and onRecordsLoaded shows the no-records view.
            if (!allRecords.isEmpty()) {
                calculateRecords(allRecords);
            }
            handler.post(this::onRecordsLoaded);
        }).start();
    }


    @SuppressLint("SetTextI18n")
    private void onSelectAllChanged(boolean isChecked) {
        // The count starts at the full list size and drops to 0 only when unchecking. Without a
        // PDF adapter only the count field changes; nothing is shown or selected.
        selectedPdfCount = displayedRecords.size();
        if (pdfAdapter != null) {
            if (!isChecked) {
                selectAllPdfItems(false);
                selectedPdfCount = 0;
            } else {
                selectAllPdfItems(true);
            }
            pdfSelectCountView.setText("" + selectedPdfCount);
            pdfAdapter.setSelection(pdfSelectedPositions);
        }
    }


    private void deselectAllItems() {
        for (int i = 0; i < displayedRecords.size(); i++) {
            // append acts like put; it is only faster when keys arrive in increasing order, as
            // they do in this loop.
            selectedPositions.append(i, false);
        }
    }

    private void selectAllPdfItems(boolean value) {
        for (int i = 0; i < displayedRecords.size(); i++) {
            pdfSelectedPositions.append(i, value);
        }
    }


    @SuppressLint("DefaultLocale")
    private CalculationSavingRecord buildSavingRecord(CalculatedRecord record, CalculationSavingRecord savedRecord) {
        CalculationSavingRecord savingRecord = new CalculationSavingRecord();
        // Duration text joins the computed parts with the loaded labels, so years 1, months 2 and
        // days 10 read as 1, the year label, 2, the month label, 10, the day label, all space
        // separated.
        String intDurationStr = record.getYears() + " " + yearLabel + " " + record.getMonth() + " " + monthLabel + " " + record.getDays() + " " + dayLabel;
        savingRecord.setDuration(intDurationStr);
        // With fractions on, 1234.567 becomes "1234.57"; with them off it becomes "1235". The
        // result is then passed to IndianNumberFormatter. String.format uses the default locale
        // here.
        if (fractionEnabled) {
            savingRecord.setInterest(IndianNumberFormatter.formatNumber(String.format("%.2f", record.getInterest())));
            savingRecord.setTotal(IndianNumberFormatter.formatNumber(String.format("%.2f", record.getTotal())));
        } else {
            savingRecord.setInterest(IndianNumberFormatter.formatNumber(String.format("%.0f", record.getInterest())));
            savingRecord.setTotal(IndianNumberFormatter.formatNumber(String.format("%.0f", record.getTotal())));
        }
        savingRecord.setRemarks(savedRecord.getRemarks());
        savingRecord.setRecordName(savedRecord.getRecordName());
        savingRecord.setPrincipalAmount(savedRecord.getPrincipalAmount());
        savingRecord.setGivenDate(savedRecord.getGivenDate());

        // The return date is the current moment in the default time zone, written in the same
        // pattern toCalculationRecord parses.
        Calendar returnDate = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US);

        savingRecord.setReturnDate("" + simpleDateFormat.format(returnDate.getTime()));


        // Common Elements from the saved Record
        savingRecord.setInterestRate(savedRecord.getInterestRate());

        savingRecord.setDuration(intDurationStr);
        savingRecord.setCompound(savedRecord.isCompound());
        savingRecord.setRateInRupees(savedRecord.isRateInRupees());
        savingRecord.setCompoundMonths(savedRecord.getCompoundMonths());

        // The copied interim payment count is what onUpdate checks before allowing an edit.
        savingRecord.setInterimPayCount(savedRecord.getInterimPayCount());
        savingRecord.setId(savedRecord.getId());
        savingRecord.setCity(savedRecord.getCity());

        return savingRecord;
    }


    private void initToday() {
        // set(year, month, day) changes only the date fields, so todayCalendar keeps the time of
        // day at which it was created.
        Calendar today = Calendar.getInstance(TimeZone.getDefault());
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        todayCalendar = Calendar.getInstance();
        todayCalendar.set(year, month, day);
    }

    private void loadInterstitialAd() {

        AdRequest ad = new AdRequest.Builder().build();
        interstitialAd.loadAd(ad);
    }

    private void showSnackbar(int resId, String title) {
        Snackbar snackbar;
        // -1 marks that title is literal text rather than a string resource id.
        if (resId == -1) {
            snackbar = Snackbar.make(rootLayout, title, Snackbar.LENGTH_SHORT);
        } else {
            snackbar = Snackbar.make(rootLayout, resId, Snackbar.LENGTH_SHORT);
        }
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snackbar_color));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        textView.setTextSize(20f);
        snackbar.show();
    }

    private void maybeShowAd() {
        adCounter++;
        // Only every second call tries: of calls 1 to 4, calls 2 and 4 try, and an ad that has not
        // loaded only produces a log line.
        if (adCounter % 2 == 0) {
            String msg = "showTheAdv: ";
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                msg = msg + "Show....";
            } else {
                msg = msg + "Still Adv not Loaded";
            }
            Log.d(TAG, msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved_records, container, false);

        bottomBarGroup = rootView.findViewById(R.id.bottom_bar_group);
        pdfBarGroup = rootView.findViewById(R.id.pdf_bar_group);
        selectedCountView = rootView.findViewById(R.id.tv_selected_count);
        principleTotalView = rootView.findViewById(R.id.tv_principle_total);
        grandTotalView = rootView.findViewById(R.id.tv_grand_total);
        recyclerView = rootView.findViewById(R.id.rv_saved_records);
        noRecordsView = rootView.findViewById(R.id.tv_no_records);
        rootLayout = rootView.findViewById(R.id.cl_root_saved_records);
        pdfSelectCountView = rootView.findViewById(R.id.tv_pdf_select_count);
        Button pdfCreateButton = rootView.findViewById(R.id.btn_pdf_create);
        checkAllBox = rootView.findViewById(R.id.cb_check_all);

        recordRepository = new InterestRecordDao(context);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Created before loadRecords so the selection helpers and onRecordsLoaded have a list even
        // before a load result arrives.
        displayedRecords = new LinkedList<>();

        // initToday and the labels must be set before loadRecords, since the loader thread reads
        // todayCalendar and these labels while building records.
        initToday();
        yearLabel = getString(R.string.txt_year);
        monthLabel = getString(R.string.txt_month);
        dayLabel = getString(R.string.txt_days);


        pdfCreateButton.setOnClickListener(vp -> {
            // Navigation happens first, then the selected records are placed in the PDF view
            // model; with nothing selected only a message is shown.
            if (selectedPdfCount > 0) {
                NavHostFragment.findNavController(this).navigate(R.id.nav_pdf_options);
                generatePdf();
            } else {
                showSnackbar(R.string.no_records_selected, null);
            }
        });

        checkAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectAllChanged(isChecked));

        // Created before loadRecords and before any mode switch, since resetAll and the selection
        // adapters use them.
        pdfSelectedPositions = new SparseBooleanArray();
        selectedPositions = new SparseBooleanArray();

        loadRecords();

        // The ad is created after loadRecords starts; maybeShowAd only runs on later user actions.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
        loadInterstitialAd();

        return rootView;
    }

    private void onRecordsLoaded() {
        Log.d(TAG, "calculateInterestForLatestDate: ");
        loadingHelper.dismiss();
        // An empty result shows the no-records text in place of the list.
        if (displayedRecords.isEmpty()) {
            noRecordsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noRecordsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new plain adapter is attached because displayedRecords may now be a different
            // object from the one any earlier adapter held.
            recordsAdapter = new SavedRecordListAdapter(displayedRecords, context, this);
            recyclerView.setAdapter(recordsAdapter);
            if (recordsAdapter != null) {
                recordsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void sortRecords(boolean sortAscending) {
        sortWithCallback(createRefreshCallback(), sortAscending);
    }

    private void resetAll() {
        // The calculation selection and totals are cleared first, then the PDF selection and its
        // checkbox are reset, then every position is written back as false. Called only when a
        // selection mode is switched on.
        selectedPositions.clear();
        principleTotal = grandTotal = 0.0;
        selectedCountView.setText("0");
        principleTotalView.setText("");
        grandTotalView.setText("");
        resetPdfSelection();
        resetSelectionTotals();
    }

}
