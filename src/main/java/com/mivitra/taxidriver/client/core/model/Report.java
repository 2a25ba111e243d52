/*
 * Holds one booking's figures in an earnings report: fares, fees, deductions and gross and net
 * earnings. The static get parses a JSON array into a list of these through Gson, which fills the
 * private fields by matching JSON keys to field names, so renaming a field changes which key it
 * reads. The remaining members are getters, with a few setters, over those parsed values, and no
 * amount is derived here.
 */
package com.mivitra.taxidriver.client.core.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class Report implements Serializable{
    private String bookId;
    private String currencySymbol;
    private String currencyISO;
    private String completedTime;
    private String createdTime;
    private String paidBy;
    private double total;
    private double subTotal;
    private double fare;
    private double tip;
    private double driverDeduction;
    private double rushHour;
    private double airportSurcharge;
    private double heavyTraffic;
    private double tax;
    private double partnerCommission;
    private double otherFees;
    private double promoAmount;
    private double tollFee;
    private double transactionFee;
    private double ridePayment;
    private double grossEarning;
    private double netEarning;
    private double techFee;
    private double meetDriverFee;
    private boolean techFeeActive;
    private boolean meetDriverActive;
    private double serviceFee;

    /**
     * Parses object.toString() as a JSON array of reports; a null object throws
     * NullPointerException before parsing, and an empty array gives an empty list.
     */
    public static List<Report> get(Object object)
    {
        // The anonymous TypeToken subclass keeps the generic List<Report> type, which Gson needs
        // to build Report elements instead of generic maps.
        return new Gson().fromJson( object.toString(), new TypeToken<List<Report>>(){}.getType());
    }

    /**
     * Returns driverDeduction; the getter name differs from the field name, which matters only
     * when searching by name.
     */
    public double getDriveDeduction() {
        return driverDeduction;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public void setRidePayment(double ridePayment) {
        this.ridePayment = ridePayment;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public void setGrossEarning(double grossEarning) {
        this.grossEarning = grossEarning;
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

    public double getNetEarning() {
        return netEarning;
    }

    public void setNetEarning(double netEarning) {
        this.netEarning = netEarning;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    /**
     * Returns otherFees under a singular getter name.
     */
    public double getOtherFee() {
        return otherFees;
    }

    public double getTax() {
        return tax;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getFare() {
        return fare;
    }

    public String getBookId() {
        return bookId;
    }

    public double getTip() {
        return tip;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public double getRushHour() {
        return rushHour;
    }


    public String getCreatedTime() {
        return createdTime;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public double getTechFee() {
        return techFee;
    }
    public double getServiceFee() {
        return serviceFee;
    }
}
