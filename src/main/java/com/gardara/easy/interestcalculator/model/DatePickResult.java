package com.gardara.easy.interestcalculator.model;

/**
 * A date picked in DatePickerFragment. The month is 0-based, as DatePicker gives it; isGivenDate
 * tells whether the given date or the return date was picked.
 */
public class DatePickResult {

    private final int year;
    private final int month;
    private final int day;
    private final boolean isGivenDate;

    public DatePickResult(int year, int month, int day, boolean isGivenDate) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.isGivenDate = isGivenDate;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isGivenDate() {
        return isGivenDate;
    }
}
