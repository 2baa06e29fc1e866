/*
 * Shows saved calculation records as RecyclerView rows with a checkbox so the user can pick
 * records, and a delete icon that removes one after a confirmation dialog. Selection lives in a
 * SparseBooleanArray keyed by adapter position, supplied by and shared with the caller. Each
 * toggle goes through SelectionListener with the position and a delta of 1 or -1, so the caller
 * can keep a running count or total. On confirmed deletion the listener gets the record id, a
 * checked row is first reported as deselected, and the remaining selection keys are shifted so
 * they still match positions.
 */
package com.gardara.easy.interestcalculator.ui.historyrecords;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.ui.savedrecords.SelectableRecordViewHolder;

import java.util.List;

public class HistoryRecordSelectionAdapter extends RecyclerView.Adapter<SelectableRecordViewHolder> {
    private final List<CalculationSavingRecord> records;
    private final Context context;
    private final SelectionListener listener;
    /**
     * Keyed by position, not by record id, and an absent key reads as false, so every removal must
     * shift the later keys down by one.
     */
    private final SparseBooleanArray selectedItems;

    public HistoryRecordSelectionAdapter(List<CalculationSavingRecord> records, Context context, SelectionListener listener, SparseBooleanArray selectedItems) {
        this.records = records;
        this.context = context;
        this.selectedItems = selectedItems;
        this.listener = listener;
    }

    public interface SelectionListener {
        void onRecordDelete(long recordId);
        /**
         * delta is 1 when a row becomes selected and -1 when it is cleared.
         */
        void onCalcSelectionChanged(int position, int delta);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SelectableRecordViewHolder holder, final int position) {
        CalculationSavingRecord record = records.get(position);
        holder.dateText.setText(record.getRecordName());
        holder.duration.setText(record.getPrincipalAmount());
        holder.principleAmount.setText(record.getGivenDate());
        holder.totalAmount.setText(record.getReturnDate());
        holder.interimPayAmount.setText(record.getDuration());

        // Any checked-change listener is removed before setChecked so that restoring a recycled
        // row's state fires nothing; the toggle itself runs through the click listener below.
        holder.checkBox.setOnCheckedChangeListener(null);
        // A position never toggled reads false, so new rows start unchecked.
        holder.checkBox.setChecked(selectedItems.get(position));
        // Toggle the selection and report the change as -1 (deselected) or 1 (selected)
        holder.checkBox.setOnClickListener(v -> {
            if (position != RecyclerView.NO_POSITION) {
                if (selectedItems.get(position)) {
                    // The listener is called before the flag flips, so during the callback
                    // selectedItems still holds the old state.
                    listener.onCalcSelectionChanged(position, -1);
                    selectedItems.put(position, false);
                } else {
                    listener.onCalcSelectionChanged(position, 1);
                    selectedItems.put(position, true);
                }
            }
        });

        // Built on every bind but shown only for compound records, e.g. 6 months gives " (6 " plus
        // the hint plus ")".
        String compoundMonths = " (" + record.getCompoundMonths() + " " + context.getString(R.string.compound_months_hint) + ")";
        if (record.isCompound()) {
            holder.interestType.setText(context.getString(R.string.compound_interest) + compoundMonths);
        } else {
            holder.interestType.setText(context.getString(R.string.simple_interest));
        }
        // A rate in rupees is shown as stored; otherwise a percent suffix is added, so 9 is shown
        // as "9 %".
        if (record.isRateInRupees()) {
            holder.interestRate.setText(record.getInterestRate());
        } else {
            holder.interestRate.setText(record.getInterestRate() + " %");
        }


        holder.interestAmount.setText(record.getInterest());
        holder.remainingAmount.setText((": " + record.getTotal()));

        // The handler captures the record and position of this bind; Cancel only closes the
        // dialog.
        holder.deleteIcon.setOnClickListener(v ->{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.delete_alert_title))
                    .setPositiveButton(context.getResources().getString(R.string.alert_ok_button), (dialog, which) -> {
                        // The listener is told first, then a checked row leaves the totals and the
                        // row drops out, its later rows' checked states moving up with them.
                        // notifyDataSetChanged rebinds every row so that each click handler, which
                        // keeps the position it was bound with, matches the shifted list.
                        listener.onRecordDelete(record.getId());
                        if (selectedItems.get(position))
                            listener.onCalcSelectionChanged(position, -1);
                        records.remove(position);
                        // With four records and position 1 deleted, the list shrinks to three; i=1
                        // takes the state of 2 and i=2 takes the state of 3.
                        for (int i = position; i < records.size(); i++)
                            selectedItems.put(i, selectedItems.get(i + 1));
                        // records.size() now equals the old last index, whose key is a stale
                        // duplicate after the shift and is dropped.
                        selectedItems.delete(records.size());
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
    public SelectableRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_history_record_row_selection, parent, false);
        return new SelectableRecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
