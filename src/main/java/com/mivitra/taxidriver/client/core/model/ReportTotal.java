/*
 * Holds one set of report totals as a serializable value object made of money amounts, on/off
 * flags and a receipt count. Only the toll fee, transaction fee, gross earning, ride payment,
 * meet-driver fee and driver deduction amounts and the toll, tip and meet-driver flags have
 * setters. Every other field has only a getter, so through the methods here it keeps its Java
 * default of 0, 0.0 or false.
 */
package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field changes that value, and instances serialized before the change then fail to
 * deserialize with InvalidClassException.
 */
public class ReportTotal implements Serializable {
    //fees
    private boolean serviceActive;
    private boolean tollFeeActive;
    private boolean tipActive;
    //total
    private int totalReceipts;
    /**
     * Amounts are binary doubles, so a value such as 0.1 is held only approximately, and display
     * or comparison of them needs rounding rather than exact equality.
     */
    private double total;
    private double comm;
    private double techFee;
    private double rushHour;
    private double deductions;
    private double partnerCommission;
    private double promoAmount;
    private double airportSurcharge;
    private double otherFees;
    private double fare;
    private double distanceTour;
    private double tip;
    private double heavyTraffic;
    private double totalFare;
    private double tax;
    private double serviceFee;
    private double netEarning;
    /**
     * This field is read and written through getDriveDeduction and setDriveDeduction, so
     * JavaBeans-style tools that derive names from accessors see the property as driveDeduction,
     * not driverDeduction.
     */
    private double driverDeduction;
    private double tollFee;
    private double transactionFee;
    private double grossEarning;
    private double ridePayment;
    private double meetDriverFee;
    private boolean meetDriverActive;
    private double subTotal;
    private boolean taxActive;
    private boolean airportActive;
    private boolean otherFeeActive;
    private boolean rushHourActive;
    private boolean heavyTrafficActive;
    private boolean techFeeActive;

    public boolean isServiceActive() {
        return serviceActive;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public double getDriveDeduction() {
        return driverDeduction;
    }

    /**
     * This is a plain assignment with no range check, so negative or NaN values are stored as
     * given.
     */
    public void setDriveDeduction(double driverDeduction) {
        this.driverDeduction = driverDeduction;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public void setGrossEarning(double grossEarning) {
        this.grossEarning = grossEarning;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public void setRidePayment(double ridePayment) {
        this.ridePayment = ridePayment;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    /**
     * This getter uses a get prefix where the other flags use is. For a boolean both forms are
     * valid bean getters, but callers must use this exact name.
     */
    public boolean getTechFeeActive() {
        return techFeeActive;
    }


    public double getSubTotal() {
        return subTotal;
    }

    public int getTotalReceipts() {
        return totalReceipts;
    }

    public double getTotal() {
        return total;
    }

    public double getComm() {
        return comm;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getDeductions() {
        return deductions;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getFare() {
        return fare;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public double getTip() {
        return tip;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public double getTax() {
        return tax;
    }

    public double getNetEarning() {
        return netEarning;
    }
}
