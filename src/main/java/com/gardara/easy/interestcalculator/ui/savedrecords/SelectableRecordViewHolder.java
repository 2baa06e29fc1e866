/*
 * Looks up the row views once for each inflated row, so that each bind can set them without
 * repeated findViewById calls. Both selection adapters use this holder with the same ids,
 * whichever row layout they inflate. If a view is missing from a layout, findViewById leaves its
 * field null.
 */
package com.gardara.easy.interestcalculator.ui.savedrecords;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.gardara.easy.interestcalculator.R;

public class SelectableRecordViewHolder extends RecyclerView.ViewHolder {
    /**
     * The field names do not match the data bound into them. For example, dateText receives the
     * record name and duration receives the principal amount.
     */
    public TextView dateText, duration, interestRate, principleAmount, totalAmount, interimPayAmount, interestType, interestAmount, remainingAmount, cityName;
    public CheckBox checkBox;
    public ImageView deleteIcon;

    public Group cityGroup;

    public SelectableRecordViewHolder(@NonNull View itemView) {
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
        deleteIcon = itemView.findViewById(R.id.iv_delete_record);
        // The holder does not keep the checked state. The adapter sets it from its selection array
        // on every bind.
        checkBox = itemView.findViewById(R.id.checkBox_addition);
        cityName = itemView.findViewById(R.id.tv_city_name);
        cityGroup = itemView.findViewById(R.id.gp_city_name);
    }
}
