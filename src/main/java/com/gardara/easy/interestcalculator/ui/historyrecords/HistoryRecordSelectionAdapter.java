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

/**
 * Binds records into selectable rows. Checkbox state lives in selectedItems, which is shared with
 * the caller and keyed by adapter position; positions never put read as false.
 */
public class HistoryRecordSelectionAdapter extends RecyclerView.Adapter<SelectableRecordViewHolder> {
    /**
     * Held by reference, not copied, so a confirmed delete also removes the record from the
     * caller's list.
     */
    private final List<CalculationSavingRecord> records;
    private final Context context;
    private final SelectionListener listener;
    private final SparseBooleanArray selectedItems;

    public HistoryRecordSelectionAdapter(List<CalculationSavingRecord> records, Context context, SelectionListener listener, SparseBooleanArray selectedItems) {
        this.records = records;
        this.context = context;
        this.selectedItems = selectedItems;
        this.listener = listener;
    }

    public interface SelectionListener {
        void onRecordDelete(long recordId);
        void onSelectionChanged2(int position, int mode);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SelectableRecordViewHolder holder, final int position) {
        CalculationSavingRecord record = records.get(position);
        holder.dateText.setText(record.o());
        holder.duration.setText(record.m());
        holder.principleAmount.setText(record.f());
        holder.totalAmount.setText(record.s());
        holder.interimPayAmount.setText(record.v());

        // Detach any checked-change listener left on a recycled holder first, so the setChecked
        // below cannot fire it with this row's state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedItems.get(position));
        // Toggle the selection and report the change as -1 (deselected) or 1 (selected)
        holder.checkBox.setOnClickListener(v -> {
            if (position != RecyclerView.NO_POSITION) {
                // The listener runs before the put, so if it reads selectedItems it still sees the
                // old state.
                if (selectedItems.get(position)) {
                    listener.onSelectionChanged2(position, -1);
                    selectedItems.put(position, false);
                } else {
                    listener.onSelectionChanged2(position, 1);
                    selectedItems.put(position, true);
                }
            }
        });

        // Built on every bind but shown only for compound records.
        String compoundMonths = " (" + record.c() + " " + context.getString(R.string.compound_months_hint) + ")";
        if (record.A()) {
            holder.interestType.setText(context.getString(R.string.compound_interest) + compoundMonths);
        } else {
            holder.interestType.setText(context.getString(R.string.simple_interest));
        }
        if (record.B()) {
            holder.interestRate.setText(record.h());
        } else {
            holder.interestRate.setText(record.h() + " %");
        }


        holder.remainingAmount.setText(record.g());
        holder.interestAmount.setText((": " + record.e()));

        holder.deleteIcon.setOnClickListener(v ->{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.delete_alert_title))
                    .setPositiveButton(context.getResources().getString(R.string.alert_ok_button), (dialog, which) -> {
                        // The listener is told first, then the row drops out. notifyDataSetChanged
                        // rebinds every row so that each click handler, which keeps the position
                        // it was bound with, matches the shifted list.
                        listener.onRecordDelete(record.n());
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
    public SelectableRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_history_record_row_selection, parent, false);
        return new SelectableRecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
