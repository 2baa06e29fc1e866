/*
 * Shows saved records as checkable rows whose checked state lives in a position-keyed
 * SparseBooleanArray supplied by the caller. A constructor flag picks between two row layouts and
 * decides whether the city views are set at all. Each bind fills the text views, restores the
 * checkbox from the array and, on click, sends +1 or -1 to the listener before flipping the entry.
 * setSelection swaps in a new array and rebinds every row.
 */
package com.gardara.easy.interestcalculator.ui.savedrecords;

import android.annotation.SuppressLint;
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

public class SelectionRecordAdapter extends RecyclerView.Adapter<SelectableRecordViewHolder> {
    private final List<CalculationSavingRecord> records;
    /**
     * Fixed at construction. True inflates saved_record_row_selection and fills the city group,
     * while false inflates saved_history_record_row_selection and leaves the city views untouched.
     */
    private final boolean showCityName;
    private final Context context;

    /**
     * Not final so that setSelection can replace it. A position with no entry reads as false.
     */
    private SparseBooleanArray selection;
    private final SelectionChangeListener listener;

    public SelectionRecordAdapter(List<CalculationSavingRecord> records, Context context, SelectionChangeListener listener, SparseBooleanArray selection, boolean showCityName) {
        this.records = records;
        this.showCityName = showCityName;
        this.context = context;
        this.selection = selection;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectableRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (showCityName) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_record_row_selection, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_history_record_row_selection, parent, false);
        }

        return new SelectableRecordViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SelectableRecordViewHolder holder, int position) {
        CalculationSavingRecord record = records.get(position);

        holder.dateText.setText(record.getRecordName());
        holder.duration.setText(record.getPrincipalAmount());
        holder.principleAmount.setText(record.getGivenDate());
        holder.totalAmount.setText(record.getReturnDate());
        holder.interimPayAmount.setText(record.getDuration());
        // The checkbox is set again from the selection array a few lines below, so its final state
        // comes from the array.
        holder.checkBox.setChecked(false);

        // Detach any old listener before restoring the checked state of a recycled row
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selection.get(position));
        // The branch reads the array rather than the checkbox. An unchecked row sends +1 and is
        // stored as true, and a second click sends -1 and stores false.
        holder.checkBox.setOnClickListener(v -> {
            if (position != RecyclerView.NO_POSITION) {
                if (selection.get(position)) {
                    listener.onSelectionChanged(position, -1);
                    selection.put(position, false);
                } else {
                    listener.onSelectionChanged(position, 1);
                    selection.put(position, true);
                }
            }
        });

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

        // When showCityName is false the city views are never set. When it is true, a null or
        // empty city hides the group, and the else branch resets a recycled row that had shown it.
        if (showCityName) {
            if (record.getCity() != null && !record.getCity().isEmpty()) {
                holder.cityGroup.setVisibility(View.VISIBLE);
                holder.cityName.setText(record.getCity());
            } else {
                holder.cityGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Replaces the whole selection, and notifyDataSetChanged rebinds every row so that each
     * checkbox reflects the new array.
     */
    public void setSelection(SparseBooleanArray selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    /**
     * pSign is 1 when a row becomes checked and -1 when it becomes unchecked, as sent by the
     * checkbox click handler.
     */
    public interface SelectionChangeListener {
        void onSelectionChanged(int position, int pSign);
    }
}
