/*
 * Computes interest between two dates from a CalculationRecord and returns the interest, the total
 * and the elapsed years, months and days in a CalculatedRecord. One shared instance keeps every
 * input and partial result in fields, so calls to calculate must not overlap. Dates are diffed
 * using 30-day months. The interest then follows one of three paths: simple, yearly compounding,
 * or compounding every periodMonths months. In the compounding paths, whole periods are added by
 * recursion before the remainder is charged at simple rates.
 */
package com.gardara.easy.interestcalculator.utils;

import android.util.Log;

import com.gardara.easy.interestcalculator.model.CalculatedRecord;
import com.gardara.easy.interestcalculator.model.CalculationRecord;

import java.io.Serializable;
import java.util.Calendar;

public class InterestCalculator implements Serializable {


    private static InterestCalculator instance = null;
    private int yearDiff;
    private int monthDiff;
    private int dayDiff;
    private int remainderMonths = 0;
    private int fullPeriods = 0;

    private int startDay;
    private int startMonth;
    private int startYear;
    private int endDay;
    private int endMonth;
    private int endYear;

    /**
     * After calculate has adjusted it, this is the interest per 100 of principal per month.
     */
    private float rate;
    private float principal;
    private int periodMonths;
    /**
     * The recursive compounding steps keep folding interest into the principal while the remaining
     * count is above this value. When it is 1 and at least one whole period exists, the final step
     * charges one more full period as well.
     */
    private int termYears;
    private float totalInterest;
    private float totalAmount;
    private boolean fractionShown;

    private InterestCalculator() {
    }

    /**
     * Creates the single shared instance lazily on first use.
     */
    public static synchronized InterestCalculator getInstance() {
        if (instance == null) {
            synchronized (InterestCalculator.class) {
                if (instance == null) {
                    instance = new InterestCalculator();
                }
            }
        }
        return instance;
    }

    public CalculatedRecord calculate(
            final CalculationRecord calculationRecord) {
        Calendar calendar = calculationRecord.getEndDate();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar = calculationRecord.getStartDate();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        totalInterest = 0.0f;
        endDay = day;
        endMonth = month;
        endYear = year;
        boolean periodic = calculationRecord.isCompound();
        fractionShown = calculationRecord.isFractionShown();
        principal = calculationRecord.getPrincipalValue();
        rate = calculationRecord.getInterestRate();
        periodMonths = calculationRecord.getCompoundMonths();
        termYears = calculationRecord.getCompoundMode();
        // Formulas apply the rate per month; a rate in % a year is divided by 12, e.g. 24 becomes 2.
        if (!calculationRecord.isRateInRupees()) {
            rate = rate / 12;
        }
        // This must run before branching, because every interest path reads yearDiff, monthDiff
        // and dayDiff.
        computeDateDiff();

        if (periodic) {
            // A 12-month period compounds by years directly. Any other length is counted in months
            // by computePeriods.
            if (periodMonths == 12) {
                compoundYearly(yearDiff);
            } else
                computePeriods();
        } else {
            computeSimple();
        }
        CalculatedRecord calculatedRecord = new CalculatedRecord();
        calculatedRecord.setInterest(totalInterest);
        calculatedRecord.setTotal(totalAmount);
        calculatedRecord.setDays(dayDiff);
        calculatedRecord.setMonth(monthDiff);
        calculatedRecord.setYears(yearDiff);
        return calculatedRecord;
    }

    /**
     * Example, with fractions shown: principal 1000, rate 2, two years, termYears 1. The call with
     * 2 adds 10×2×12 = 240, making the principal 1240. The call with 1 charges 12.4×2×12 = 297.6,
     * giving interest 537.6 and a total of 1537.6.
     */
    private void compoundYearly(int years) {

        if (years > termYears) {
            // Without fractions shown, principal is truncated to int before dividing: 1050 gives 10,
            // not 10.5.
            float factor = fractionShown ? (principal) / 100 : (float)((int)principal / 100);
            float tempAmount = factor * rate* 12;
            Log.d("compounInterest","Years : "+years + " Amount : "+principal);
            totalInterest = totalInterest + tempAmount;
            principal = principal + tempAmount;
            compoundYearly(years - 1);
        } else {
            float factor = fractionShown ? (principal) / 100 : (float)((int)principal / 100);
            float yearAmount = factor * rate;
            float monthAmount = monthDiff * yearAmount;
            // One day is charged as 1/30 of a month's interest.
            float dayAmount = dayDiff * (yearAmount/30f);
            Log.d("ORIN",""+dayAmount);
            float partialInterest;
            if ((termYears == 1) && (yearDiff > 0)) {
                partialInterest = yearAmount * 12 + monthAmount + dayAmount;
            } else {
                partialInterest = monthAmount + dayAmount;
            }
            totalInterest += partialInterest;
            totalAmount = principal + partialInterest;
        }
    }


    /**
     * Works like compoundYearly, with periods of periodMonths months. Example: 14 months at
     * 6-month periods gives 2 full periods and 2 remainder months; with termYears 1, one period
     * compounds and the last is charged with the remainder.
     */
    private void compoundPeriodic(int periods) {

        if (periods > termYears) {
            float factor = fractionShown ? (principal) / 100 : (float)((int)principal / 100);

            float tempAmount = factor * rate * periodMonths;

            totalInterest += tempAmount;
            principal += tempAmount;
            compoundPeriodic(periods - 1);
        } else {
            float factor = fractionShown ? (principal) / 100 : (float)((int)principal / 100);

            float periodAmount = factor * rate;
            float monthAmount = remainderMonths * periodAmount;
            float dayAmount = dayDiff * (periodAmount / 30f);
            float partialInterest;
            if ((termYears == 1) && (fullPeriods > 0)) {
                partialInterest = periodAmount * periodMonths + monthAmount + dayAmount;
            } else {
                partialInterest = monthAmount + dayAmount;
            }
            totalInterest += partialInterest;
            totalAmount = principal + partialInterest;
        }
    }

    // Every month is counted as 30 days
    private void computeDateDiff() {

        if (endDay < startDay) {
            dayDiff = (endDay + 30) - startDay;
            endMonth--;
        } else {
            dayDiff = endDay - startDay;
        }

        if (endMonth < startMonth) {
            monthDiff = (endMonth+12) - startMonth;
            endYear--;
        } else {
            monthDiff = endMonth-startMonth;
        }
        yearDiff = endYear - startYear;
    }

    private void computePeriods() {

        int months = yearDiff * 12 + monthDiff;

        // A span shorter than one period falls back to simple interest with no compounding.
        if (months >= periodMonths) {
            fullPeriods = months / periodMonths;
            remainderMonths = months % periodMonths;

            compoundPeriodic(fullPeriods);
        } else {
            computeSimple();
        }
    }

    /**
     * Example: principal 1000, rate 2, one year, 3 months and 15 days. The monthly amount is 20,
     * and the interest is 240+60+10 = 310, making the total 1310.
     */
    private void computeSimple() {

        float factor = fractionShown ? (principal) / 100 : (float)((int)principal / 100);

        float yearAmount = factor * rate;
        float totalYearAmount = yearDiff * yearAmount * 12;
        Log.d("ORIN",""+totalYearAmount);

        float monthAmount = monthDiff * yearAmount;
        Log.d("ORIN",""+monthAmount);

        float dayAmount = dayDiff * (yearAmount / 30f);
        Log.d("ORIN",""+dayAmount);
        totalInterest = totalYearAmount + monthAmount + dayAmount;
        totalAmount = principal + totalInterest;
    }
}
