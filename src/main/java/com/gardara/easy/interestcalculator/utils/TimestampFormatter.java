/*
 * Returns the current local time as a 15-digit string: day, month, two-digit year, then hours,
 * minutes, seconds and milliseconds.
 */
package com.gardara.easy.interestcalculator.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimestampFormatter {

    public static String formatCurrentTimestamp() {
        // Get the current date and time
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmssSSS", Locale.US);

        return sdf.format(calendar.getTime());
    }
}
