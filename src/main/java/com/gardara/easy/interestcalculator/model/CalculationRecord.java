package com.gardara.easy.interestcalculator.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Plain holder for one calculation. Numbers and flags start at 0 and false; the dates are null
 * until set.
 */
public class CalculationRecord implements Serializable, Comparable {
    /**
     * Rate is a whole number, so a fractional rate cannot be stored here.
     */
    private int rate;
    private float principal;
    private float interest;
    private int period;
    private boolean paid,active,recurring;
    private Calendar startDate,endDate;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setInterest(float interest) {
        this.interest = interest;
    }

    public void setPrincipal(float principal) {
        this.principal = principal;
    }

    /**
     * Stores the caller's Calendar itself, not a copy, so later changes to that object also change
     * this end date.
     */
    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public int getPeriod() {
        return period;
    }

    /**
     * Always 0: all records compare equal, so a stable sort leaves them in input order.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public int getRate() {
        return rate;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public float getInterestValue() {
        return interest;
    }

    public float getPrincipalValue() {
        return principal;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }


    /**
     * Like setEndDate, the Calendar is kept by reference.
     */
    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

}
