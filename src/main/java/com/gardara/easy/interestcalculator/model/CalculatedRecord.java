/*
 * Carries one calculated result as a Serializable bean: a duration held as separate days, month
 * and years counts, plus interest and total amounts, each set and read back unchanged.
 */
package com.gardara.easy.interestcalculator.model;

import java.io.Serializable;

/**
 * Plain holder of days, month, years, interest and total, all starting at 0.
 */
public class CalculatedRecord implements Serializable, Comparable {

    /**
     * The three duration parts are stored as given and never normalised, so 40 days stays 40 days
     * rather than becoming 1 month and 10 days.
     */
    private int days;
    private int month;
    private int years;
    /**
     * Interest and total are float, which keeps only about seven significant digits, so large
     * amounts lose their smaller digits.
     */
    private float interest;
    private float total;

    public int getDays() {
        return days;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public float getTotal() {
        return total;
    }

    public float getInterest() {
        return interest;
    }

    public int getMonth() {
        return month;
    }

    public int getYears() {
        return years;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setInterest(float interest) {
        this.interest = interest;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYears(int years) {
        this.years = years;
    }
}
