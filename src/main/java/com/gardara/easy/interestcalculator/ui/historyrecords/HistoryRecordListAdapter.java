/*
 * Shows saved calculation records as RecyclerView rows, one CalculationSavingRecord per row, and
 * lets the user delete a row after confirming in a dialog. The adapter keeps the caller's list
 * rather than a copy and changes it in place when a row is deleted, so both sides share that
 * state. On confirm, the record id goes to the RecordDeleteListener, then the entry leaves the
 * list and the rows are refreshed. Each row is inflated from saved_history_records_row and its
 * views are looked up once per holder.
 */
package com.gardara.easy.interestcalculator.ui.historyrecords;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;

import java.util.List;

public class HistoryRecordListAdapter extends RecyclerView.Adapter<HistoryRecordListAdapter.HistoryRecordViewHolder> {
    /**
     * Shared with the caller; the delete handler removes entries from it directly, and
     * getItemCount reads its size, so both stay in step.
     */
    private final List<CalculationSavingRecord> records;
    /**
     * Used both to read string resources and as the owner of the delete confirmation dialog.
     */
    private final Context context;
    private final RecordDeleteListener deleteListener;

    /**
     * Receives the id of a record the user confirmed for deletion, before the adapter drops it
     * from its list.
     */
    interface RecordDeleteListener {
        void onRecordDelete(long recordId);
    }

    public HistoryRecordListAdapter(List<CalculationSavingRecord> records, Context context, RecordDeleteListener listener) {
        this.records = records;
        this.context = context;
        this.deleteListener = listener;
    }

    /**
     * Holds the row's views so a rebind of a recycled row skips the findViewById lookups.
     */
    public class HistoryRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView durationText;
        public TextView rateText;
        public TextView principalText;
        public TextView totalText;
        public TextView interimPayText;
        public TextView interestTypeText;
        public TextView interestAmountText;
        public TextView remainingText;
        public ImageView deleteIcon;
        public ImageView remarksIcon;

        public HistoryRecordViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_givnen_date_text);
            durationText = view.findViewById(R.id.tv_duration);
            rateText = view.findViewById(R.id.tv_interest_rate);
            principalText = view.findViewById(R.id.tv_principle_amount);
            totalText = view.findViewById(R.id.tv_total_amount);
            interimPayText = view.findViewById(R.id.tv_interim_pay_amount);
            interestTypeText = view.findViewById(R.id.tv_interest_type);
            interestAmountText = view.findViewById(R.id.tv_interest_amount);
            remainingText = view.findViewById(R.id.tv_remaining_amount);
            deleteIcon = view.findViewById(R.id.iv_delete_record);
            remarksIcon = view.findViewById(R.id.iv_remarks_hint);
        }
    }

    /**
     * The lint check is suppressed because several labels are built by concatenating strings.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HistoryRecordViewHolder holder, final int position) {
        Log.d("HistoryRecordListAdapte", "onBindViewHolder: position :" + position);
        CalculationSavingRecord record = records.get(position);
        holder.dateText.setText(record.getRecordName());
        holder.durationText.setText(record.getPrincipalAmount());
        holder.principalText.setText(record.getGivenDate());
        holder.totalText.setText(record.getReturnDate());
        holder.interimPayText.setText(record.getDuration());
        // Built on every bind but shown only for compound records; with 3 compound months it
        // yields " (3 " plus the hint text plus ")", appended to the compound label.
        String compoundMonths = " (" + record.getCompoundMonths() + " " + context.getString(R.string.compound_months_hint) + ")";
        if (record.isCompound()) {
            holder.interestTypeText.setText(context.getString(R.string.compound_interest) + compoundMonths);
        } else {
            holder.interestTypeText.setText(context.getString(R.string.simple_interest));
        }
        // A rate in rupees is shown as stored; any other rate gets a percent suffix, so 12 is
        // shown as "12 %".
        if (record.isRateInRupees()) {
            holder.rateText.setText(record.getInterestRate());
        } else {
            holder.rateText.setText(record.getInterestRate() + " %");
        }

        holder.interestAmountText.setText(record.getInterest());
        holder.remainingText.setText(": " + record.getTotal());

        // The handler captures this bind's record and position; only OK changes anything, and
        // Cancel just closes the dialog.
        holder.deleteIcon.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.delete_alert_title))
                    .setPositiveButton(context.getResources().getString(R.string.alert_ok_button), (dialog, which) -> {
                        // The listener receives getId() while the record is still in the list. After
                        // the remove, notifyDataSetChanged rebinds all rows so each delete handler
                        // captures its new position rather than one past a removed item.
                        deleteListener.onRecordDelete(record.getId());
                        records.remove(position);
                        notifyItemRemoved(position);
                        notifyDataSetChanged();
                    })
                    .setNegativeButton(context.getResources().getString(R.string.alert_cancel_button), (dialog, which) -> {
                    });
            AlertDialog alert = alertDialog.create();
            alert.show();
        });
    }

    @Override
    public HistoryRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_history_records_row, parent, false);
        return new HistoryRecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
