package com.gardara.easy.interestcalculator.model;

import java.io.Serializable;

/**
 * Every value but id, version and the two flags is a String, including date and amount, so callers
 * parse them themselves. HistoryRecordsFragment reads amount and description as en-IN formatted
 * numbers.
 */
public class CalculationSavingRecord implements Serializable, Comparable {

    /**
     * No serialVersionUID is declared, so changing the fields changes the computed default one and
     * earlier serialized forms no longer load.
     */
    private long id;
    /**
     * version starts at 0; synced and completed start false.
     */
    private int version = 0;
    private String name;
    private String owner;
    private String description;
    private String category;
    private String account;
    private String reference;
    private String date;
    private String amount;
    private String tag;
    private String summary;
    private String note;
    private boolean synced, completed;
    private String remark;

    public boolean isCompleted() {
        return completed;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Always 0, so every record ties; HistoryRecordsFragment sorts these with RecordNameComparator
     * instead.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getReference() {
        return reference;
    }

    public String getAccount() {
        return account;
    }

    public int getVersion() {
        return version;
    }

    public String getRemark() {
        return remark;
    }

    public String getAmount() {
        return amount;
    }

    public long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getSummary() {
        return summary;
    }
}
