/*
 * Holds one saved calculation for the history screens: a numeric id, text for the name, timestamp,
 * remarks and city, and the calculation's dates, duration, principal, rate, interest, total and
 * compound months, plus an interim-pay count and two flags. Each getter and setter passes its
 * value through unchanged, so all formatting happens in the code that fills the record and all
 * parsing in the code that reads it.
 */
package com.gardara.easy.interestcalculator.model;

import java.io.Serializable;

/**
 * Every value but id, interimPayCount and the two flags is a String, including the dates and the
 * amounts, so callers parse them themselves. HistoryRecordsFragment reads principalAmount and total
 * as en-IN formatted numbers.
 */
public class CalculationSavingRecord implements Serializable, Comparable {

    /**
     * Starts at 0 until setId is called.
     */
    private long id;
    /**
     * interimPayCount starts at 0; rateInRupees and compound start false.
     */
    private int interimPayCount = 0;
    /**
     * Every String field starts null until its setter runs, so a reader that parses
     * principalAmount or total needs those two set first.
     */
    private String timestamp;
    private String remarks;
    private String total;
    private String givenDate;
    private String interestRate;
    private String interest;
    private String recordName;
    /**
     * HistoryRecordsFragment parses this and total with an en-IN NumberFormat, so "1,00,000" reads
     * as 100000; text that does not begin with a number makes the parse throw ParseException,
     * which that caller only logs.
     */
    private String principalAmount;
    private String returnDate;
    private String duration;
    private String compoundMonths;
    /**
     * Both flags are plain booleans kept apart from compoundMonths, which is text; no check here
     * ties compound being true to compoundMonths being set.
     */
    private boolean rateInRupees, compound;
    private String city;

    public boolean isCompound() {
        return compound;
    }

    public boolean isRateInRupees() {
        return rateInRupees;
    }

    public void setCompoundMonths(String compoundMonths) {
        this.compoundMonths = compoundMonths;
    }

    public void setCompound(boolean compound) {
        this.compound = compound;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setGivenDate(String givenDate) {
        this.givenDate = givenDate;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setRateInRupees(boolean rateInRupees) {
        this.rateInRupees = rateInRupees;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public void setInterimPayCount(int interimPayCount) {
        this.interimPayCount = interimPayCount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPrincipalAmount(String principalAmount) {
        this.principalAmount = principalAmount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCompoundMonths() {
        return compoundMonths;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTotal() {
        return total;
    }

    public String getGivenDate() {
        return givenDate;
    }

    public String getInterest() {
        return interest;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public int getInterimPayCount() {
        return interimPayCount;
    }

    public String getCity() {
        return city;
    }

    public String getPrincipalAmount() {
        return principalAmount;
    }

    public long getId() {
        return id;
    }

    public String getRecordName() {
        return recordName;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public String getDuration() {
        return duration;
    }
}
