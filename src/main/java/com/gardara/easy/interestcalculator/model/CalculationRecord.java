/*
 * Bundles the inputs of one interest calculation: principal, rate, start and end dates, and flags
 * for rate in rupees, fraction display and compound interest, with a compound mode and month
 * count. Setters store each value as given and getters return it, with no checks and no derived
 * values.
 */
package com.gardara.easy.interestcalculator.model;

import java.io.Serializable;
import java.util.Calendar;

public class CalculationRecord implements Serializable, Comparable {
    /**
     * The compound mode is a whole number.
     */
    private int compoundMode;
    /**
     * Numbers start at 0 and the three booleans start false until their setters run.
     */
    private float principal;
    private float interestRate;
    private int compoundMonths;
    private boolean rateInRupees,fractionShown,compound;
    /**
     * Both Calendars start null, and the setters keep the caller's object by reference, so later
     * changes to a Calendar passed to setStartDate or setEndDate also show up in this record.
     */
    private Calendar startDate,endDate;

    public void setRateInRupees(boolean rateInRupees) {
        this.rateInRupees = rateInRupees;
    }

    public void setInterestRate(float interestRate) {
        this.interestRate = interestRate;
    }

    public void setPrincipal(float principal) {
        this.principal = principal;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public int getCompoundMonths() {
        return compoundMonths;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public int getCompoundMode() {
        return compoundMode;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public float getInterestRate() {
        return interestRate;
    }

    /**
     * Reads the same principal field that setPrincipal writes; only the method names differ.
     */
    public float getPrincipalValue() {
        return principal;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public boolean isFractionShown() {
        return fractionShown;
    }

    public boolean isCompound() {
        return compound;
    }

    public boolean isRateInRupees() {
        return rateInRupees;
    }

    public void setFractionShown(boolean fractionShown) {
        this.fractionShown = fractionShown;
    }

    public void setCompoundMonths(int compoundMonths) {
        this.compoundMonths = compoundMonths;
    }

    public void setCompound(boolean compound) {
        this.compound = compound;
    }

    public void setCompoundMode(int compoundMode) {
        this.compoundMode = compoundMode;
    }


    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

}
