/*
 * Groups a list of saved calculation records under six text fields: title, subtitle, type, label,
 * code and note. Unlike the records it holds, it is not Serializable.
 */
package com.gardara.easy.interestcalculator.model;

import java.util.List;

public class SavingSummary {

    /**
     * All six strings start null until their setters run.
     */
    private String title, subtitle, type, label ,code,note;
    /**
     * setRecords keeps the caller's list by reference, so later changes to that list show through
     * getRecords.
     */
    private List<CalculationSavingRecord> records;

    public String getCode() {
        return code;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public List<CalculationSavingRecord> getRecords() {
        return records;
    }

    public String getNote() {
        return note;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRecords(List<CalculationSavingRecord> records) {
        this.records = records;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
