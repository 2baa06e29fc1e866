/*
 * Lists the interim payments saved for one interest record, loading them once from
 * InterimTransactionDao when the view is created. The record id comes from the fragment arguments.
 * An empty result shows a message in place of the list. Tapping a row's remark icon calls back
 * here, and the remark appears in a snackbar.
 */
package com.gardara.easy.interestcalculator.ui.interimpay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.database.InterimTransactionDao;
import com.gardara.easy.interestcalculator.model.TransactionRecord;

import java.util.List;
import java.util.Objects;

public class InterimTransactionsFragment extends Fragment implements TransactionRecordAdapter.RemarkClickListener {

    /**
     * Created in onCreateView with the context from onAttach, which runs first.
     */
    private InterimTransactionDao transactionRepository;

    private Context context;
    private RecyclerView recordsView;
    private TextView noRecordsView;

    private ConstraintLayout rootLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.interim_transactions_fragment, container, false);

        // getArguments must not be null; a missing record_id falls back to 0.
        long recordId = Objects.requireNonNull(getArguments()).getLong("record_id", 0);

        rootLayout = view.findViewById(R.id.cl_root_interim_records);

        noRecordsView = view.findViewById(R.id.tv_no_records);
        recordsView = view.findViewById(R.id.rv_interim_records);

        transactionRepository = new InterimTransactionDao(context);

        // The list's own size does not depend on its contents, so adapter changes skip a full
        // re-layout.
        recordsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recordsView.setLayoutManager(layoutManager);

        // The list is read only here, so payments saved later appear when this view is created
        // again.
        loadTransactions(recordId);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void loadTransactions(long id) {
        List<TransactionRecord> records = transactionRepository.getByRecordId(id);
        // Only one of the two views is visible at a time, and no adapter is set when there are no
        // rows.
        if (records.isEmpty()) {
            noRecordsView.setVisibility(View.VISIBLE);
            recordsView.setVisibility(View.GONE);
        } else {
            noRecordsView.setVisibility(View.GONE);
            recordsView.setVisibility(View.VISIBLE);
            TransactionRecordAdapter transactionRecordAdapter = new TransactionRecordAdapter(records, this);
            recordsView.setAdapter(transactionRecordAdapter);
        }
    }

    @Override
    public void onRemarkClick(String message) {
        // A null or empty remark shows the no_remarks string instead of an empty snackbar.
        Snackbar snackbar = message != null && !message.isEmpty() ? Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG) : Snackbar.make(rootLayout, R.string.no_remarks, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        // Styled the same way as the snackbars on the payment form.
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snackbar_color));
        TextView snackbarMessage = snackbarView.findViewById(R.id.snackbar_text);
        snackbarMessage.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        snackbarMessage.setTextSize(20);
        snackbar.show();
    }
}
