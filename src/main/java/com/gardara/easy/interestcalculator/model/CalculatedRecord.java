package com.gardara.easy.interestcalculator.model;

import java.io.Serializable;

/**
 * Plain holder of year, month, days, principal and interest, all starting at 0.
 */
public class CalculatedRecord implements Serializable, Comparable {

    private int year;
    private int month;
    private int days;
    private float principal;
    private float interest;

    public int getYear() {
        return year;
    }

    /**
     * Always 0, so every instance compares equal and a stable sort such as Collections.sort keeps
     * its input order.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public float getInterest() {
        return interest;
    }

    public float getPrincipal() {
        return principal;
    }

    public int getMonth() {
        return month;
    }

    public int getDays() {
        return days;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setInterest(float interest) {
        this.interest = interest;
    }

    public void setPrincipal(float principal) {
        this.principal = principal;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
