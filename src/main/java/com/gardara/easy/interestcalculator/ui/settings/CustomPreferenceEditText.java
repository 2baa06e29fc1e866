/*
 * Restyles the title of an EditTextPreference row each time the settings list binds it. After the
 * base class fills in the row, the title is set to a fixed dark blue, a normal sans-serif face and
 * 16sp text.
 */
package com.gardara.easy.interestcalculator.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

public class CustomPreferenceEditText extends EditTextPreference {
    public CustomPreferenceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreferenceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceEditText(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        // The base bind runs first so that this styling is applied after it and is not replaced by
        // it.
        super.onBindViewHolder(holder);
        // The row layout must have a TextView with the id android.R.id.title; if it is missing,
        // the lookup gives null and the first setter throws.
        TextView title = (TextView)holder.findViewById(android.R.id.title);
        title.setTextColor(Color.parseColor("#0f4581"));
        title.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
    }

}
