/*
 * Serializable holder for a settlement summary: two counts and one amount, each read and written
 * through a plain getter and setter with no validation.
 */
package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

public class SettlementTotal implements Serializable{
    private int totalTransaction;
    private int totalDispatch;
    /**
     * Kept as a double, so sums taken from it carry binary floating-point rounding.
     */
    private double totalAmount;

    public int getTotalTransaction() {
        return totalTransaction;
    }

    public void setTotalTransaction(int totalTransaction) {
        this.totalTransaction = totalTransaction;
    }

    public int getTotalDispatch() {
        return totalDispatch;
    }

    public void setTotalDispatch(int totalDispatch) {
        this.totalDispatch = totalDispatch;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
