/*
 * Applies the same title styling to a ListPreference row on every bind: a fixed dark blue, a
 * normal sans-serif face and 16sp text, set after the base class has filled in the row.
 */
package com.gardara.easy.interestcalculator.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class SettingsCustomPreference extends ListPreference {

    public SettingsCustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsCustomPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        // The base bind must come first so that it sets the title text before the colour, face and
        // size are changed.
        super.onBindViewHolder(holder);
        // Needs a TextView with the id android.R.id.title in the bound row layout.
        TextView title = (TextView)holder.findViewById(android.R.id.title);
        title.setTextColor(Color.parseColor("#0f4581"));
        title.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
    }
}
