/*
 * Reformats a numeric string with the grouping of the en-IN locale by parsing it and formatting it
 * again with one shared NumberFormat. Text that cannot be parsed is returned unchanged.
 */
package com.gardara.easy.interestcalculator.utils;

import android.icu.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class IndianNumberFormatter {
    static final Locale indianLocale = new Locale("en","IN");
    static final NumberFormat numberFormat = NumberFormat.getInstance(indianLocale);

    public static String formatNumber(String number){
        try {
            return numberFormat.format(numberFormat.parse(number));
        } catch (ParseException e) {
            e.printStackTrace();
            return number;
        }
    }
}
