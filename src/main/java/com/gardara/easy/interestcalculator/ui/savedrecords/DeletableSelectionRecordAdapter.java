/*
 * Shows saved calculation records as rows that the user can check or delete. Each bind fills a row
 * from its record, sets the checkbox from the position-keyed selection array and attaches click
 * handlers. A checkbox click sends a +1 or -1 delta to the listener and then updates the array. A
 * confirmed delete sends the record id, takes a checked row out of the totals and removes the
 * record from the shared list. It then shifts later selection entries down by one so they stay in
 * line with the list.
 */
package com.gardara.easy.interestcalculator.ui.savedrecords;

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

import java.util.List;

public class DeletableSelectionRecordAdapter extends RecyclerView.Adapter<SelectableRecordViewHolder> {
    private final List<CalculationSavingRecord> records;
    private final Context context;
    /**
     * Keyed by adapter position, and a position with no entry reads as false (unchecked). The
     * adapter writes into this same array object, which whoever passed it in also holds.
     */
    private final SparseBooleanArray selection;
    private final DeleteSelectionListener listener;

    public DeletableSelectionRecordAdapter(List<CalculationSavingRecord> records, Context context, DeleteSelectionListener listener, SparseBooleanArray selection) {
        this.records = records;
        this.context = context;
        this.selection = selection;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectableRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_record_row_selection, parent, false);
        return new SelectableRecordViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SelectableRecordViewHolder holder, int position) {
        CalculationSavingRecord record = records.get(position);

        // The view names differ from what they show: dateText gets the record name, duration the
        // principal, principleAmount the given date, totalAmount the return date and
        // interimPayAmount the duration.
        holder.dateText.setText(record.getRecordName());
        holder.duration.setText(record.getPrincipalAmount());
        holder.principleAmount.setText(record.getGivenDate());
        holder.totalAmount.setText(record.getReturnDate());
        holder.interimPayAmount.setText(record.getDuration());
        // Detach any old listener before restoring the checked state of a recycled row
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selection.get(position));
        // The click has already toggled the checkbox before this runs. The branch reads the
        // selection array rather than the checkbox, so the delta that is sent and the stored flag
        // flip together.
        holder.checkBox.setOnClickListener(v -> {
            if (position != RecyclerView.NO_POSITION) {
                if (selection.get(position)) {
                    listener.onCalcSelectionChanged(position, -1);
                    selection.put(position, false);
                } else {
                    listener.onCalcSelectionChanged(position, 1);
                    selection.put(position, true);
                }
            }
        });
        // A null city and an empty city both hide the group. The else branch is needed because a
        // recycled row may have shown the group before.
        if (record.getCity() != null && !record.getCity().isEmpty()) {
            holder.cityGroup.setVisibility(View.VISIBLE);
            holder.cityName.setText(record.getCity());
        } else {
            holder.cityGroup.setVisibility(View.GONE);
        }
        // Built for every row but used only for compound records. Compound months of 6 give " (6 "
        // plus the months hint and ")".
        String compoundMonthsHint = " (" + record.getCompoundMonths() + " " + context.getString(R.string.compound_months_hint) + ")";
        if (record.isCompound()) {
            holder.interestType.setText(context.getString(R.string.compound_interest) + compoundMonthsHint);
        } else {
            holder.interestType.setText(context.getString(R.string.simple_interest));
        }
        if (record.isRateInRupees()) {
            holder.interestRate.setText(record.getInterestRate());
        } else {
            holder.interestRate.setText(record.getInterestRate() + " %");
        }
        holder.interestAmount.setText(record.getInterest());
        holder.remainingAmount.setText(": " + record.getTotal());
        holder.deleteIcon.setOnClickListener(v -> {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.delete_alert_title))
                    .setPositiveButton(context.getResources().getString(R.string.alert_ok_button), (dialog, which) -> {
                        listener.onRecordDeleted(record.getId());
                        // A checked row leaves the totals first.
                        if (selection.get(position))
                            listener.onCalcSelectionChanged(position, -1);
                        // records is the caller's list, so the removal is visible to the caller as
                        // well. The checked states of later rows move up with them.
                        records.remove(position);
                        // For example, four rows are marked false, true, false, true and row 1 is
                        // deleted. The checked row sends -1 and the list shrinks to three. The
                        // loop copies entries 2 and 3 into 1 and 2, and delete(3) drops the stale
                        // last key, which leaves false, false, true.
                        for (int i = position; i < records.size(); i++)
                            selection.put(i, selection.get(i + 1));
                        selection.delete(records.size());
                        notifyItemRemoved(position);
                        // Rebinding every row renews the position that each click handler
                        // captured, because rows after the removed one now sit one place earlier.
                        notifyDataSetChanged();
                    })
                    .setNegativeButton(context.getResources().getString(R.string.alert_cancel_button), (dialog, which) -> {
                    })
                    .create()
                    .show();
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * onRecordDeleted receives the id of the confirmed row. onCalcSelectionChanged receives 1 when a
     * row is checked and -1 when it is unchecked.
     */
    public interface DeleteSelectionListener {
        void onRecordDeleted(long recordId);

        void onCalcSelectionChanged(int position, int delta);
    }
}
