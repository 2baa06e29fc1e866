/*
 * Checks InterestCalculator results against hand-worked figures and checks IndianNumberFormatter
 * grouping. Each test fills a CalculationRecord through calc, runs the shared InterestCalculator
 * instance on it, and compares one formatted string of interest, total and elapsed years, months
 * and days. Comparing one string means a single assertion covers all five outputs at once. The
 * tests share only the two fixed dates and keep no other state.
 */
package com.gardara.easy.interestcalculator.utils;

import static org.junit.Assert.assertEquals;

import com.gardara.easy.interestcalculator.model.CalculatedRecord;
import com.gardara.easy.interestcalculator.model.CalculationRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** InterestCalculator's branches, values worked out by hand; IndianNumberFormatter. */
@RunWith(RobolectricTestRunner.class)
public class CalculationRulesTest {

    /**
     * Calendar months count from zero, so day(2024, 2, 25) is 25 March 2024; set changes only the
     * date fields and leaves the time of day from getInstance.
     */
    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d);
        return c;
    }

    /** Fills CalculationRecord as CalculatorFragment does; returns "interest total years-months-days". */
    private static String calc(float principal, float rate, boolean rateInRupees, boolean compound,
                               int period, int mode, boolean fraction, Calendar given, Calendar ret) {
        CalculationRecord r = new CalculationRecord();
        r.setPrincipal(principal);
        r.setInterestRate(rate);
        r.setStartDate(given);
        r.setEndDate(ret);
        r.setRateInRupees(rateInRupees);
        r.setCompound(compound);
        r.setCompoundMonths(period);
        r.setCompoundMode(mode);
        r.setFractionShown(fraction);
        // Takes the calculator through getInstance, so every call goes through the same shared
        // object.
        CalculatedRecord out = InterestCalculator.getInstance().calculate(r);
        // Two decimals let 304.50 and 304.5 compare as strings; the elapsed time appears as
        // years-months-days, for example 1-2-15.
        return String.format("%.2f %.2f %d-%d-%d", out.getInterest(), out.getTotal(),
                out.getYears(), out.getMonth(), out.getDays());
    }

    /**
     * Final fields are rebuilt for each test instance, so no test can change another's dates.
     */
    private final Calendar jan10 = day(2023, 0, 10);
    private final Calendar mar25 = day(2024, 2, 25);

    @Test
    public void simpleInterestDurationFractionsAndRateKinds() {
        // 1050 -> 10 a hundred, 20 a month: 240 + 40 + 15 * 20/30 = 290
        assertEquals("290.00 1340.00 1-2-15", calc(1050, 2, true, false, 12, 0, false, jan10, mar25));
        // fractions: 10.5 a hundred, 21 a month: 252 + 42 + 10.5
        assertEquals("304.50 1354.50 1-2-15", calc(1050, 2, true, false, 12, 0, true, jan10, mar25));
        // % a year (P_INT_TYPE_RUPEE on): 12 / 12 = 1 a month: 120 + 20 + 5
        assertEquals("145.00 1195.00 1-2-15", calc(1050, 12, false, false, 12, 0, false, jan10, mar25));
        // 25 Mar 2023 -> 10 Jan 2024 borrows 30 days and 12 months: 0-9-15, 180 + 10
        assertEquals("190.00 1190.00 0-9-15", calc(1000, 2, true, false, 12, 0, false, day(2023, 2, 25), day(2024, 0, 10)));
    }

    @Test
    public void compoundYearlyAndByPeriod() {
        // yearly, 2 y 3 m: 240 -> 1240; 12 * 24 = 288 -> 1528; 3 months at 30 = 90
        assertEquals("618.00 1618.00 2-3-0", calc(1000, 2, true, true, 12, 0, false, jan10, day(2025, 3, 10)));
        // 6-month periods, 14 months 15 days: 120 -> 1120; 132 -> 1252; 2 months at 24 + 15 days 12
        assertEquals("312.00 1312.00 1-2-15", calc(1000, 2, true, true, 6, 0, false, jan10, mar25));
    }

    @Test
    public void compoundModeOneLeavesTheLastPeriodUncompounded() {
        // yearly, 2 y 3 m: 240 -> 1240; last year 24 * 12 + 3 * 24 = 360
        assertEquals("600.00 1600.00 2-3-0", calc(1000, 2, true, true, 12, 1, false, jan10, day(2025, 3, 10)));
        // 6-month periods, one year: 120 -> 1120; last period 22 * 6 = 132 (not 22 * 12)
        assertEquals("252.00 1252.00 1-0-0", calc(1000, 2, true, true, 6, 1, false, jan10, day(2024, 0, 10)));
    }

    @Test
    public void indianGrouping() {
        // Groups the last three digits and then pairs of digits, and drops the trailing zero of
        // the fraction.
        assertEquals("12,34,567.5", IndianNumberFormatter.formatNumber("1234567.50"));
        // Input that is not a number comes back unchanged.
        assertEquals("n/a", IndianNumberFormatter.formatNumber("n/a"));
    }
}
