/*
 * Does for a SwitchPreference row what the edit-text variant does: on every bind, the title gets a
 * fixed dark blue colour, a normal sans-serif face and 16sp size.
 */
package com.gardara.easy.interestcalculator.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

public class CustomPreferenceSwitch extends SwitchPreference {
    public CustomPreferenceSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceSwitch(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        // The styling follows the base bind so that these values are the ones that show.
        super.onBindViewHolder(holder);
        // The row must contain a TextView with the id android.R.id.title, or the cast result is
        // null and styling fails.
        TextView title = (TextView)holder.findViewById(android.R.id.title);
        title.setTextColor(Color.parseColor("#0f4581"));
        title.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
    }

}
