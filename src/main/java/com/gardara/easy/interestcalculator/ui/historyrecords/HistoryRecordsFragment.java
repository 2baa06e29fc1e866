/*
 * Loads saved calculation records from HistoryDao and shows them in a RecyclerView, switching
 * among three adapters over one shared records list. These are a plain list with per-row delete, a
 * calc selection that totals the picked principals and totals, and a PDF selection whose picked
 * rows go to PdfRecordsViewModel after the fragment navigates to the PDF options screen. The
 * options menu drives these switches and also offers delete-all and sorting by name. Loading runs
 * on a worker thread and finishes on the main thread, and two SparseBooleanArrays keyed by list
 * position hold the picks for the two selection modes.
 */
package com.gardara.easy.interestcalculator.ui.historyrecords;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.gardara.easy.interestcalculator.AppExecutors;
import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.database.HistoryDao;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.ui.pdfview.PdfRecordsViewModel;
import com.gardara.easy.interestcalculator.ui.savedrecords.OnRecordsChangedListener;
import com.gardara.easy.interestcalculator.ui.savedrecords.SelectionRecordAdapter;
import com.gardara.easy.interestcalculator.utils.IndianNumberFormatter;
import com.gardara.easy.interestcalculator.utils.ProgressDialogHelper;
import com.gardara.easy.interestcalculator.utils.RecordNameComparator;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class HistoryRecordsFragment extends Fragment implements HistoryRecordListAdapter.RecordDeleteListener,
        HistoryRecordSelectionAdapter.SelectionListener, SelectionRecordAdapter.SelectionChangeListener {

    /**
     * Set in onAttach; used to build the DAO, the layout manager, every adapter and the delete
     * dialog.
     */
    private Context context;
    /**
     * Built in onCreate; parses the grouped principal and total strings in onCalcSelectionChanged.
     */
    private NumberFormat numberFormat;
    private Group bottomBarGroup, pdfBarGroup;
    private TextView selectedCountText, principalTotalText, grandTotalText, noRecordsText, pdfSelectCountText;
    private RecyclerView recyclerView;
    private ConstraintLayout rootLayout;
    /**
     * calcMode and pdfMode are never both true, because each toggle clears the other flag first
     * and loadRecords clears both.
     */
    private boolean calcMode = false, pdfMode = false, sortAscending = false;
    /**
     * checkedItems holds calc picks and selectedItems holds PDF picks, both keyed by position in
     * records rather than by record id.
     */
    private SparseBooleanArray checkedItems, selectedItems;
    /**
     * selectedCount counts PDF picks and selectedTotal counts calc picks; each moves by the deltas
     * that the adapters report.
     */
    private int selectedCount = 0, selectedTotal = 0;
    /**
     * Running sums for the calc picks, raised or lowered on each toggle rather than recomputed
     * from scratch.
     */
    private double principalSum = 0, grandSum = 0;
    private AppExecutors executors;
    private HistoryDao repository;
    /**
     * Assigned by loadRecords on the worker thread. Every adapter is built over this same list
     * object, so changes made in place, such as clear or sort, reach all of them.
     */
    private List<CalculationSavingRecord> records;
    private HistoryRecordListAdapter recordsAdapter;
    private HistoryRecordSelectionAdapter sortAdapter;
    private SelectionRecordAdapter pdfAdapter;
    private ProgressDialogHelper loadingDialog;
    private CheckBox checkAllBox;

    /**
     * Entering calc mode closes PDF mode, resets all selection state and builds a fresh selection
     * adapter; leaving it builds a fresh plain adapter, so earlier row state is dropped.
     */
    private void toggleCalcMode() {
        pdfBarGroup.setVisibility(View.GONE);
        pdfMode = false;
        RecyclerView.Adapter<?> adapter;
        if (!calcMode) {
            calcMode = true;
            bottomBarGroup.setVisibility(View.VISIBLE);
            // Runs before the adapter is built, so the new adapter starts from a checkedItems
            // holding false at every position.
            resetTotals();
            sortAdapter = new HistoryRecordSelectionAdapter(records, context, this, checkedItems);
            adapter = sortAdapter;
        } else {
            calcMode = false;
            bottomBarGroup.setVisibility(View.GONE);
            recordsAdapter = new HistoryRecordListAdapter(records, context, this);
            adapter = recordsAdapter;
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Mirrors toggleCalcMode: entering PDF mode clears calc mode and all picks, then shows a
     * SelectionRecordAdapter over the shared selectedItems; leaving it restores the plain list.
     */
    private void togglePdfMode() {
        bottomBarGroup.setVisibility(View.GONE);
        calcMode = false;
        RecyclerView.Adapter<?> adapter;
        if (!pdfMode) {
            pdfMode = true;
            pdfBarGroup.setVisibility(View.VISIBLE);
            resetTotals();
            pdfAdapter = new SelectionRecordAdapter(records, context, this, selectedItems, false);
            adapter = pdfAdapter;
        } else {
            pdfMode = false;
            pdfBarGroup.setVisibility(View.GONE);
            recordsAdapter = new HistoryRecordListAdapter(records, context, this);
            adapter = recordsAdapter;
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Empties in place the list that every adapter was built with, then calls notifyDataSetChanged on each adapter
     * that has been created.
     */
    private void clearRecords() {
        // Clears in place rather than assigning a new list, so adapters still holding this list
        // see it empty.
        records.clear();
        if (recordsAdapter != null)
            recordsAdapter.notifyDataSetChanged();
        if (sortAdapter != null)
            sortAdapter.notifyDataSetChanged();
        if (pdfAdapter != null)
            pdfAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike resetTotals, this leaves principalSum and grandSum untouched, and it writes a false
     * entry for each position instead of emptying checkedItems.
     */
    private void resetCounts() {
        clearCheckedItems();
        selectedTotal = 0;
        selectedCountText.setText("0");
        principalTotalText.setText("");
        grandTotalText.setText("");
    }

    /**
     * If checkAllBox was checked, setChecked(false) fires its listener, which runs
     * selectAll(false) and writes the same false entries again.
     */
    private void resetPdfCounts() {
        setAllChecked(false);
        selectedCount = 0;
        pdfSelectCountText.setText("0");
        checkAllBox.setChecked(false);
    }

    /**
     * Notifies only recordsAdapter and does nothing when records is empty; sorting starts only
     * outside calc and PDF mode, when the plain list is the adapter in use.
     */
    private OnRecordsChangedListener createRefreshCallback() {
        return () -> {
            if (!records.isEmpty())
                recordsAdapter.notifyDataSetChanged();
        };
    }

    /**
     * Only OK deletes: it removes every stored row through repository.deleteAll and then empties
     * the in-memory list to match; Cancel just closes the dialog.
     */
    private void confirmDeleteAll() {
        String title = getString(R.string.delete_all_alert_title, getString(R.string.history));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title);
        alertBuilder.setPositiveButton(getString(R.string.alert_ok_button), (dialog, which) -> {
            repository.deleteAll();
            clearRecords();
        });
        alertBuilder.setNegativeButton(getString(R.string.alert_cancel_button), (dialog, which) -> {
        });
        alertBuilder.create().show();
    }

    /**
     * Runs each time either selection mode is entered, so every entry starts with no picks, zero
     * sums and empty total labels.
     */
    private void resetTotals() {
        checkedItems.clear();
        principalSum = 0;
        grandSum = 0;
        selectedCountText.setText("0");
        principalTotalText.setText("");
        grandTotalText.setText("");
        resetPdfCounts();
        resetCounts();
    }

    /**
     * selectedCount is set to records.size() before the branch, so select-all with 12 records
     * shows 12 and clearing shows 0. Nothing happens before a PDF adapter exists.
     */
    @SuppressLint("SetTextI18n")
    private void selectAll(boolean selectAll) {
        selectedCount = records.size();
        if (pdfAdapter != null) {
            if (!selectAll) {
                setAllChecked(false);
                selectedCount = 0;
            } else
                setAllChecked(true);
            pdfSelectCountText.setText(selectedCount + "");
            pdfAdapter.setSelection(selectedItems);
        }
    }

    /**
     * append with rising keys 0 to size-1 overwrites keys already present, so the array ends with
     * an explicit false at each position rather than being emptied.
     */
    private void clearCheckedItems() {
        for (int i = 0; i < records.size(); i++) {
            checkedItems.append(i, false);
        }
    }

    /**
     * Same pattern for selectedItems; keys at or beyond records.size() keep whatever value they
     * had.
     */
    private void setAllChecked(boolean value) {
        for (int i = 0; i < records.size(); i++) {
            selectedItems.append(i, value);
        }
    }

    /**
     * Collects the records whose position is true in selectedItems and hands them to the
     * PdfRecordsViewModel from owner requireActivity().
     */
    private void generatePdfFile() {
        Log.d("HistoryRecordsFragment", "generatePDFFile: " + selectedItems.toString());
        List<CalculationSavingRecord> selectedSavingRecords = new ArrayList<>();
        // Walks positions in list order, so the picked records keep their on-screen order;
        // SparseBooleanArray.get returns false for a position never set.
        for (int i = 0, pdfSize = records.size(); i < pdfSize; i++) {
            if (selectedItems.get(i))
                selectedSavingRecords.add(records.get(i));
        }
        PdfRecordsViewModel model = new ViewModelProvider(requireActivity()).get(PdfRecordsViewModel.class);
        model.setRecords(selectedSavingRecords);
    }

    /**
     * records is written on the worker thread and read only after handler.post hands control back
     * to the main thread; the progress dialog stays up until showLoadedRecords dismisses it.
     */
    private void loadRecords() {
        calcMode = false;
        pdfMode = false;
        bottomBarGroup.setVisibility(View.GONE);
        loadingDialog = new ProgressDialogHelper(getContext());
        loadingDialog.show();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            records = repository.getAll();
            handler.post(this::showLoadedRecords);
        }).start();
    }

    /**
     * Runs on the main thread. An empty result shows noRecordsText and hides the list; otherwise
     * it attaches a new plain-list adapter over the freshly loaded records.
     */
    private void showLoadedRecords() {
        Log.d("HistoryRecordsFragment", "calculateInterestForLatestDate: ");
        loadingDialog.dismiss();
        if (records.isEmpty()) {
            noRecordsText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noRecordsText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recordsAdapter = new HistoryRecordListAdapter(records, context, this);
            recyclerView.setAdapter(recordsAdapter);
            if (recordsAdapter != null)
                recordsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A stringType of -1 means the message text is shown; any other value is taken as a string
     * resource id and message is ignored, which is why callers pass null with a resource.
     */
    private void showSnackbar(int stringType, String message) {
        Snackbar snackbar;
        if (stringType == -1) {
            snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT);
        } else {
            snackbar = Snackbar.make(rootLayout, stringType, Snackbar.LENGTH_SHORT);
        }
        View view = snackbar.getView();
        // The snackbar's own text view is found by the Material id snackbar_text so its color can
        // be changed; setTextSize(20) is in sp.
        view.setBackgroundColor(getResources().getColor(R.color.snackbar_color));
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        tv.setTextSize(20);
        snackbar.show();
    }

    private void sortRecords(boolean ascending) {
        sortRecordsAsync(createRefreshCallback(), ascending);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("HistoryRecordsFragment", "onOptionsItemSelected: " + item.getItemId());
        // Calc, delete and sort return true. Pdf export toggles the mode and then returns whatever
        // super.onOptionsItemSelected returns.
        switch (item.getItemId()) {
            case R.id.menu_calc_records:
                toggleCalcMode();
                break;
            case R.id.menu_del_records:
                confirmDeleteAll();
                break;
            case R.id.menu_pdf_export:
                togglePdfMode();
                return super.onOptionsItemSelected(item);
            case R.id.menu_sort_records:
                // Sorting runs only in plain-list mode, because reordering records in calc or PDF
                // mode would leave the position-keyed picks pointing at other rows.
                if (!calcMode && !pdfMode) {
                    // Each press flips the order, so the first press sorts A to Z.
                    sortAscending = !sortAscending;
                    if (recordsAdapter != null && records != null)
                        sortRecords(sortAscending);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sorts records in place in a networkIO task, which AppExecutors posts to the main thread where
     * the adapters read records, then calls the callback there.
     */
    void sortRecordsAsync(OnRecordsChangedListener callback, boolean ascending) {
        executors.diskIO().execute(() -> {
            // Per the menu handler, ascending true is the A to Z order.
            RecordNameComparator comparator = new RecordNameComparator(ascending);
            Log.d("HistoryRecordsFragment", "IO Execution");
            executors.networkIO().execute(() -> {
                Collections.sort(records, comparator);
                // A null callback still sorts but notifies no adapter.
                if (callback == null)
                    return;
                callback.onRecordsChanged();
            });
        });
    }

    /////////////////Implementation////////////

    @Override
    public void onRecordDelete(long recordId) {
        // Shows the success snackbar only when deleteById returns true; this method does not touch
        // records or any adapter.
        if (repository.deleteById(recordId)) {
            showSnackbar(R.string.delete_success, null);
        }
    }

    /**
     * The method never writes checkedItems. If checkedItems.get(pos) is false the row's amounts
     * are added, and if true they are subtracted. For example, principal "1,00,000" parses to
     * 100000 and raises principalSum from 0 to 100000.0, which is then shown through
     * IndianNumberFormatter.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onCalcSelectionChanged(int pos, int count) {
        // Updated before the try, so it still changes when parsing fails, while the sums and
        // labels keep their old values.
        selectedTotal += count;
        try {
            if (!checkedItems.get(pos)) {
                // parse returns a Number whose text is read back as a double; requireNonNull
                // throws if parse returns null.
                principalSum += Double.parseDouble(Objects.requireNonNull(numberFormat.parse(records.get(pos).getPrincipalAmount())).toString());
                grandSum += Double.parseDouble(Objects.requireNonNull(numberFormat.parse(records.get(pos).getTotal())).toString());
            } else {
                principalSum -= Double.parseDouble(Objects.requireNonNull(numberFormat.parse(records.get(pos).getPrincipalAmount())).toString());
                grandSum -= Double.parseDouble(Objects.requireNonNull(numberFormat.parse(records.get(pos).getTotal())).toString());
            }
            Log.d("Values", "Selected :" + checkedItems);
            selectedCountText.setText(selectedTotal + "");
            principalTotalText.setText("" + IndianNumberFormatter.formatNumber(principalSum + ""));
            grandTotalText.setText("" + IndianNumberFormatter.formatNumber(grandSum + ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A delta of 1 marks the position as picked and any other value marks it unpicked, while
     * selectedCount moves by delta, for example from 2 to 3 on a pick.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onSelectionChanged(int position, int delta) {
        selectedCount += delta;
        pdfSelectCountText.setText(selectedCount + "");
        selectedItems.put(position, delta == 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * setHasOptionsMenu makes the menu callbacks below run; the en-IN format groups digits as
     * 1,00,000.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executors = new AppExecutors();
        setHasOptionsMenu(true);
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_options_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Only a MenuBuilder gets the extra setOptionalIconsVisible call; other Menu types are left as inflated.
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_records, container, false);
        bottomBarGroup = view.findViewById(R.id.bottom_bar_group);
        pdfBarGroup = view.findViewById(R.id.pdf_bar_group);
        selectedCountText = view.findViewById(R.id.tv_selected_count);
        principalTotalText = view.findViewById(R.id.tv_principle_total);
        grandTotalText = view.findViewById(R.id.tv_grand_total);
        recyclerView = view.findViewById(R.id.rv_history_records);
        noRecordsText = view.findViewById(R.id.tv_no_records);
        rootLayout = view.findViewById(R.id.cl_root_history_records);
        pdfSelectCountText = view.findViewById(R.id.tv_pdf_select_count);
        Button generatePdfBtn = view.findViewById(R.id.btn_pdf_create);
        checkAllBox = view.findViewById(R.id.cb_check_all);
        // Uses the context stored by onAttach.
        repository = new HistoryDao(context);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // navigate is called before generatePdfFile, so the picks reach the activity-scoped
        // PdfRecordsViewModel right after the PDF options destination is requested. With no PDF
        // picks, only a snackbar is shown.
        generatePdfBtn.setOnClickListener(v -> {
            if (selectedCount > 0) {
                NavController controller = NavHostFragment.findNavController(HistoryRecordsFragment.this);
                controller.navigate(R.id.nav_pdf_options);
                generatePdfFile();
            } else
                showSnackbar(R.string.no_records_selected, null);
        });
        // Checking or unchecking the box selects or clears every PDF row through selectAll.
        checkAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> selectAll(isChecked));
        // Both arrays are created before loadRecords, so they exist whenever an adapter is built
        // over them.
        selectedItems = new SparseBooleanArray();
        checkedItems = new SparseBooleanArray();
        loadRecords();
        return view;
    }
}
