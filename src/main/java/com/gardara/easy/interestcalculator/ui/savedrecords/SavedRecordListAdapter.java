package com.gardara.easy.interestcalculator.ui.savedrecords;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for saved records with a popup menu per row and text filtering. It matches on name,
 * remarks and city. Several row views are named otherwise than the labels they fill; this
 * mapping is what the row layout shows.
 */
public class SavedRecordListAdapter extends RecyclerView.Adapter<SavedRecordListAdapter.SavedRecordViewHolder> implements Filterable {
    private List<CalculationSavingRecord> records;
    private final List<CalculationSavingRecord> allRecords;
    private final Context context;
    private final RecordActionListener listener;
    private PopupWindow popupWindow;

    /**
     * records and allRecords start as the same list. Filtering points records at a new list, and an
     * empty query points it back at allRecords; a row removed while a filter is active is removed
     * from allRecords as well.
     */
    public SavedRecordListAdapter(List<CalculationSavingRecord> records, Context context, RecordActionListener listener) {
        this.records = records;
        this.allRecords = records;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A new popup is built on each tap, and the popupWindow field keeps the latest one so the item
     * handlers can dismiss it. position is the bind-time index into whatever records holds when an
     * item is tapped.
     */
    private void showPopupMenu(View anchor, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up_menu_options, null);
        View sharePopUpMenu = popupView.findViewById(R.id.vi_share);
        View updatePopUpMenu = popupView.findViewById(R.id.vi_update);
        View paymentsPopUpMenu = popupView.findViewById(R.id.vi_deduct);
        View transactionsPopUpMenu = popupView.findViewById(R.id.vi_transactions);
        View deletePopUpMenu = popupView.findViewById(R.id.vi_delete);

        sharePopUpMenu.setOnClickListener(v -> {
            listener.onShare(records.get(position));
            popupWindow.dismiss();
        });
        updatePopUpMenu.setOnClickListener(v -> {
            listener.onUpdate(records.get(position));
            popupWindow.dismiss();
        });
        paymentsPopUpMenu.setOnClickListener(v -> {
            // The deduct entry passes viewMode 0 and the transactions entry passes 1, and this
            // value is all that tells them apart for the listener.
            listener.onPaymentAction(records.get(position), records.get(position).getId(), 0);
            popupWindow.dismiss();
        });
        transactionsPopUpMenu.setOnClickListener(v -> {
            listener.onPaymentAction(records.get(position), records.get(position).getId(), 1);
            popupWindow.dismiss();
        });
        deletePopUpMenu.setOnClickListener(v -> {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.delete_alert_title))
                    .setPositiveButton(context.getResources().getString(R.string.alert_ok_button), (dialog, which) -> {
                        // The id is read and reported before the row is removed, while position
                        // still points at that record.
                        listener.onRecordDeleted(records.get(position).getId());
                        if (records != allRecords)
                            allRecords.remove(records.get(position));
                        records.remove(position);
                        notifyItemRemoved(position);
                        // Rebinding every row after the removal gives the click handlers of the
                        // shifted rows their new positions.
                        notifyDataSetChanged();
                    })
                    .setNegativeButton(context.getResources().getString(R.string.alert_cancel_button), (dialog, which) -> {
                    })
                    .create()
                    .show();
            // The popup closes as soon as the dialog is shown, not when the user answers it.
            popupWindow.dismiss();
        });
        // The width of 500 is in pixels, so the popup's on-screen size changes with screen
        // density.
        popupWindow = new PopupWindow(popupView, 500, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(anchor);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SavedRecordViewHolder holder, int position) {
        Log.d("SavedRecordListAdapter", "onBindViewHolder: position :" + position);
        CalculationSavingRecord record = records.get(position);

        holder.dateText.setText(record.getRecordName());
        holder.duration.setText(record.getPrincipalAmount());
        holder.principleAmount.setText(record.getGivenDate());
        holder.totalAmount.setText(record.getReturnDate());
        holder.interimPayAmount.setText(record.getDuration());
        // This hint is built for every row but shown only when isCompound() is true. For example,
        // compound months of "12" give " (12 " followed by the months hint and ")".
        String compoundMonthsHint = " (" + record.getCompoundMonths() + " " + context.getString(R.string.compound_months_hint) + ")";
        if (record.isCompound()) {
            holder.interestType.setText(context.getString(R.string.compound_interest) + compoundMonthsHint);
        } else {
            holder.interestType.setText(context.getString(R.string.simple_interest));
        }
        // A rate in rupees shows as it is; a percent rate gets " %" appended.
        if (record.isRateInRupees()) {
            holder.interestRate.setText(record.getInterestRate());
        } else {
            holder.interestRate.setText(record.getInterestRate() + " %");
        }
        holder.interestAmount.setText(record.getInterest());
        holder.remainingAmount.setText(": " + record.getTotal());

        // Null and empty remarks are treated the same. The else branch has to hide the
        // icon because a recycled row may have shown it before.
        if (record.getRemarks() != null && !record.getRemarks().isEmpty()) {
            holder.remarksIcon.setVisibility(View.VISIBLE);
            holder.remarksIcon.setOnClickListener(v -> {
                listener.onShowRemarks(record.getRemarks());
            });
        } else {
            holder.remarksIcon.setVisibility(View.GONE);
        }

        // Same rule for the city, including resetting the group's visibility on recycled rows.
        if (record.getCity() != null && !record.getCity().isEmpty()) {
            holder.cityGroup.setVisibility(View.VISIBLE);
            holder.cityName.setText(record.getCity());
        } else {
            holder.cityGroup.setVisibility(View.GONE);
        }

        holder.deleteIcon.setOnClickListener(v -> {
            showPopupMenu(holder.deleteIcon, position);
        });

        // Only a positive interim payment count shows the interim icon. The count is formatted into
        // interim_rec_hint and passed on through onShowRemarks.
        if (record.getInterimPayCount() > 0) {
            holder.interimIcon.setVisibility(View.VISIBLE);
            holder.interimIcon.setOnClickListener(v -> {
                String recordVersion = context.getString(R.string.interim_rec_hint, record.getInterimPayCount());
                listener.onShowRemarks(recordVersion);
            });
        } else {
            holder.interimIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public SavedRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_record_row, parent, false);
        return new SavedRecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public Filter getFilter() {
        // Matching is a case-insensitive substring test against name, remarks or city. A null
        // remarks or city never matches.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                List<CalculationSavingRecord> results;
                if (query.isEmpty()) {
                    // performFiltering runs off the main thread, so it leaves records alone.
                    // publishResults assigns the result on the main thread and notifies the view.
                    results = allRecords;
                } else {
                    List<CalculationSavingRecord> filteredList = new ArrayList<>();
                    for (CalculationSavingRecord record : allRecords) {
                        if (record.getRecordName().toLowerCase().contains(query.toLowerCase()) || (record.getRemarks() != null && record.getRemarks().toLowerCase().contains(query.toLowerCase()))
                                || (record.getCity() != null && record.getCity().toLowerCase().contains(query.toLowerCase()))) {
                            Log.d("SavedRecordListAdapter", "performFiltering: " + record.getRecordName());
                            filteredList.add(record);
                        }
                    }
                    results = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                records = (List<CalculationSavingRecord>) results.values;
                // Only a non-null result triggers a refresh.
                if (records != null) {
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Row actions go to the host through these calls. onPaymentAction receives viewMode 0 from the
     * deduct item and 1 from the transactions item.
     */
    interface RecordActionListener {
        void onShowRemarks(String remarks);

        void onRecordDeleted(long recordId);

        void onShare(CalculationSavingRecord record);

        void onUpdate(CalculationSavingRecord record);

        void onPaymentAction(CalculationSavingRecord record, long recordId, int viewMode);
    }

    /**
     * Field names follow the layout ids of saved_record_row, not the record getters bound into
     * them.
     */
    public class SavedRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText, duration, interestRate, principleAmount, totalAmount, interimPayAmount;
        public TextView interestType, interestAmount, remainingAmount, cityName;
        public ImageView remarksIcon, deleteIcon, interimIcon;
        public Group cityGroup;

        public SavedRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_givnen_date_text);
            duration = itemView.findViewById(R.id.tv_duration);
            interestRate = itemView.findViewById(R.id.tv_interest_rate);
            principleAmount = itemView.findViewById(R.id.tv_principle_amount);
            totalAmount = itemView.findViewById(R.id.tv_total_amount);
            interimPayAmount = itemView.findViewById(R.id.tv_interim_pay_amount);
            interestType = itemView.findViewById(R.id.tv_interest_type);
            interestAmount = itemView.findViewById(R.id.tv_interest_amount);
            remainingAmount = itemView.findViewById(R.id.tv_remaining_amount);
            remarksIcon = itemView.findViewById(R.id.iv_remarks_hint);
            deleteIcon = itemView.findViewById(R.id.iv_delete_record);
            interimIcon = itemView.findViewById(R.id.iv_Interim_hint);
            cityName = itemView.findViewById(R.id.tv_city_name);
            cityGroup = itemView.findViewById(R.id.gp_city_name);
        }
    }
}
