/*
 * Carries one transaction as a Serializable bean: a long id and eight text fields for name, date,
 * account, amount, remark, category, reference and tag, each set and read back unchanged.
 */
package com.gardara.easy.interestcalculator.model;

import java.io.Serializable;

public class TransactionRecord implements Serializable {

    /**
     * Starts at 0, and setId is the only method that assigns it.
     */
    private long id;
    private String name;
    /**
     * Date and amount are stored as text with no format check, so any caller that sorts by date or
     * sums amounts has to parse them first.
     */
    private String date;
    private String account;
    private String amount;
    private String remark;
    private String category;
    private String reference;
    private String tag;

    public String getTag() {
        return tag;
    }

    public String getReference() {
        return reference;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getAccount() {
        return account;
    }

    public String getAmount() {
        return amount;
    }

    public long getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void touchId(long id) {
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
