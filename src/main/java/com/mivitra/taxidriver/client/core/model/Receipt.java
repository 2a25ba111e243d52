/*
 * Holds the fare breakdown of one trip and derives the amounts a receipt shows from it. Most
 * members are plain accessors; the derived getters choose between a figure supplied as-is (when
 * actualFare is false) and one computed from the stored subTotal field, where -1 in the tax, tip
 * and rush-hour edit fields means no manual override. getSubTotal with arguments rebuilds and
 * stores subTotal, and the percentage-based getters read that stored field, so it has to be
 * refreshed before tax, tip, tech fee, commission or promo are worked out.
 * getTotalReceiptWithOutPromo and getTotal add the pieces up, and getPaiByString turns the paidBy
 * text into a string resource id.
 */
package com.mivitra.taxidriver.client.core.model;

import android.text.TextUtils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;

public class Receipt implements Serializable {
    /**
     * Text values of paidBy; getPaiByString matches them exactly and case-sensitively, so any
     * other spelling or casing falls to its default branch.
     */
    public static final String CASH = "Cash";
    public static final String CREDIT = "Credit";
    public static final String NO_SHOW = "No show";
    public static final String EXTERNAL_CARD = "External card";
    public static final String CANCELED_BY_PASSENGER = "Canceled by passenger";
    public static final String CANCELED_BY_DRIVER = "Canceled by driver";
    public static final String CANCELED_BY_DISPATCH = "Canceled by dispatch";
    public static final String CANCELED_BY_MDISPATCHER = "Canceled by mDispatcher";
    public static final String CANCELED_BY_CORPORATE_ADMIN = "Canceled by Corporate Admin";
    public static final String CANCELED_BY_CC = "Canceled by CC";
    public static final String CANCELED_BY_PARTNER = "Canceled by partner";
    public static final String CAB_HAILING = "Car-hailing";
    public static final String CANCELED_BY_WB = "Canceled by Web Booking";
    public static final String PERSONAL_CARD = "Personal card";
    public static final String MDISPATCHER_CARD = "mDispatcher card";
    public static final String PREPAID = "Prepaid";
    public static final String CORPORATE_PREPAID = "Corporate prepaid";
    public static final String B2B_TERMINAL = "B2BTerminal";
    public static final String C_DIRECT_INVOICING = "Direct invoicing";
    public static final String CORPORATE_CARD = "Corporate card";
    public static final String FLEET_CARD = "Fleet card";
    public static final String INCIDENT = "Incident";
    public static final String QR_CODE = "QR Code";
    public static final String APPLE_PAY = "Apple pay";

    /**
     * Several codes share a number (7 and 9 each appear twice), so a Java switch over these
     * constants cannot list both names of such a pair as separate cases.
     */
    public static final int PAY_BY_CASH = 0;
    public static final int PAY_BY_PASSENGER = 1;
    public static final int PAY_BY_INPUT = 2;
    public static final int PAY_BY_FLEET_CARD = 3;
    public static final int PAY_BY_SWIPE_CARD = 4;
    public static final int DIRECT_BILLING = 5;
    public static final int PAY_BY_DIRECT_BILLING = 6;
    public static final int PRE_PAID = 7;
    public static final int APPLE = 9;
    public static final int PAY_BY_PRE_PAID = 8;
    public static final int PAY_BY_B2B_TERMINAL = 7;
    public static final int PAY_BY_QR_CODE = 9;
    public static final int PAY_BY_APPLE = 10;

    /**
     * Overwritten by getSubTotal with arguments; the tax, tip, tech fee, commission and promo
     * getters all read this stored value rather than recomputing it.
     */
    private double subTotal;
    private double fare;
    private double total;
    private String token;
    private String paidBy;
    private String bookFrom;
    private String bookId;
    private String approvalCode;
    private String completedTime;
    private String pickupTime;
    private String customerName;
    private String receiptComment;
    private String pickup;
    private String destination;
    private String timeZoneDestination;
    private String currencyISO;
    private String promoCode;
    private String couponType;
    private String commissionType;
    private String techFeeType;
    private double couponValue;
    /**
     * Read by getTipValue as a percentage of subTotal; tipFee is the ready-made amount used
     * instead when actualFare is false.
     */
    private double tip;
    private double rushHour;
    private double airportSurcharge;
    private double heavyTraffic;
    private double minimum;
    private double techFee;
    private double techFeeValue;
    private double tax;
    /**
     * -1 means no manual tax; any other value, including 0, is returned unchanged by
     * getTaxValueBaseOnSubTotal when actualFare is true.
     */
    private double taxEdit = -1;
    private double taxFee;
    private double tipFee;
    /**
     * -1 means no manual tip; any other value replaces the percentage tip in getTipValue when
     * actualFare is true.
     */
    private double tipEdit = -1;
    /**
     * -1 means no manual rush-hour amount, so getRushHourEditValue falls back to rushHour.
     */
    private double rushHourEdit = -1;
    private boolean editTax;
    private double otherFees;
    private double promoAmount;
    private double partnerCommission;
    private double tollFee;
    private double bookingFee;
    private double meetDriverFee;
    private double commissionValue;
    private double taxValue;
    private int pricingType;
    private int paymentType;
    private int isMinimum;
    /**
     * Kept as an int; isBookingFeeActive treats only the value 1 as active, so 0, 2 or -1 all
     * count as inactive.
     */
    private int bookingFeeActive;
    private double distanceTour;
    private double surchargeFee;
    private String surchargeType;
    private double serviceFee;
    private String qrName;
    private String qrImage;
    private String psgEmail;
    /**
     * When true, tax, tip, commission and promo are computed from subTotal; when false, the stored
     * taxFee, tipFee, bookingFee and promoAmount are returned instead.
     */
    private boolean actualFare;
    private boolean addNote;
    private boolean airportActive;
    private boolean heavyTrafficActive;
    private boolean rushHourActive;
    private boolean techFeeActive;
    private boolean otherFeeActive;
    private boolean taxActive;
    private boolean editOtherFees;
    private boolean meetDriverActive;
    private boolean serviceActive;
    private boolean rideSharing;
    private boolean trackingLog;
    private boolean travellerSignature;
    private boolean rating;
    private boolean tipActive;
    private List<AddiServicesCompletedModel> additionalServices;
    private boolean editBasicFare;
    private boolean editTip;
    private boolean tollFeeActive;

    public String getSurchargeType() {
        return surchargeType;
    }

    public void setSurchargeType(String surchargeType) {
        this.surchargeType = surchargeType;
    }

    public double getSurchargeFee() {
        return surchargeFee;
    }

    public void setSurchargeFee(double surchargeFee) {
        this.surchargeFee = surchargeFee;
    }

    public boolean isRideSharing() {
        return rideSharing;
    }

    public void setRideSharing(boolean rideSharing) {
        this.rideSharing = rideSharing;
    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    public void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this receipt; may
     * be null if never set.
     */
    public List<AddiServicesCompletedModel> getServices() {
        return additionalServices;
    }

    public void setServices(List<AddiServicesCompletedModel> additionalServices) {
        this.additionalServices = additionalServices;
    }

    public String getQrName() {
        return qrName;
    }

    public void setQrName(String qrName) {
        this.qrName = qrName;
    }

    public String getQrImage() {
        return qrImage;
    }

    public void setQrImage(String qrImage) {
        this.qrImage = qrImage;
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

    public boolean isAddNote() {
        return addNote;
    }

    public void setAddNote(boolean addNote) {
        this.addNote = addNote;
    }

    public boolean isActualFare() {
        return actualFare;
    }

    public void setActualFare(boolean actualFare) {
        this.actualFare = actualFare;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getTipFee() {
        return tipFee;
    }

    public void setTipFee(double tipFee) {
        this.tipFee = tipFee;
    }

    public boolean isEditTax() {
        return editTax;
    }

    public void setEditTax(boolean editTax) {
        this.editTax = editTax;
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

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public boolean isTravellerSignature() {
        return travellerSignature;
    }

    public void setTravellerSignature(boolean travellerSignature) {
        this.travellerSignature = travellerSignature;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public boolean isTrackingLog() {
        return trackingLog;
    }

    public void setTrackingLog(boolean trackingLog) {
        this.trackingLog = trackingLog;
    }

    public String getPsgEmail() {
        return psgEmail;
    }

    public void setPsgEmail(String psgEmail) {
        this.psgEmail = psgEmail;
    }

    public int getIsMinimum() {
        return isMinimum;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    public boolean isBookingFeeActive() {
        // True only when the stored int is exactly 1.
        return bookingFeeActive == 1;
    }

    public void setBookingFeeActive(int bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public void setOtherFeeActive(boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public boolean isEditOtherFees() {
        return editOtherFees;
    }

    public void setEditOtherFees(boolean editOtherFees) {
        this.editOtherFees = editOtherFees;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public void setOtherFees(double otherFees) {
        this.otherFees = otherFees;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getTax() {
        return tax;
    }

    public void setTaxEdit(double taxEdit) {
        this.taxEdit = taxEdit;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    public double getRushHour() {
        return rushHour;
    }

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getReceiptComment() {
        return receiptComment;
    }

    public void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getTimeZoneDestination() {
        // Null or empty falls back to the device's default time zone ID, so callers always get a
        // non-empty zone ID.
        if(TextUtils.isEmpty(timeZoneDestination))
            return TimeZone.getDefault().getID();
        else
            return timeZoneDestination;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    /**
     * Picks the string resource id that labels how the trip ended or was paid; the name is used as
     * it stands.
     */
    public int getPaiByString() {
        int paidByString;
        // Switching on a null String throws NullPointerException in Java, so paidBy must be set
        // before this is called.
        switch (paidBy)
        {
            case CASH:
                paidByString = R.string.completed_cash;
                break;
            case CREDIT:
                paidByString = R.string.completed_personal;
                break;
            // External card, fleet card and the B2B terminal all share one fleet-card label.
            case EXTERNAL_CARD:
            case FLEET_CARD:
            case B2B_TERMINAL:
                paidByString = R.string.complete_fleet_card;
                break;
            case CORPORATE_CARD:
                paidByString = R.string.completed_corporate;
                break;
            // Both prepaid variants share one label.
            case CORPORATE_PREPAID:
            case PREPAID:
                paidByString = R.string.complete_pre_paid;
                break;
            case MDISPATCHER_CARD:
                paidByString = R.string.completed_mdispatcher_card;
                break;
            case Receipt.CANCELED_BY_MDISPATCHER:
                paidByString = R.string.cancel_by_mdispatch;
                break;
            case Receipt.CANCELED_BY_CC:
                paidByString = R.string.canceled_by_cc;
                break;
            case Receipt.CANCELED_BY_CORPORATE_ADMIN:
                paidByString = R.string.corp_cancel;
                break;
            case Receipt.CANCELED_BY_DISPATCH:
                paidByString = R.string.cancel_by_dispatch;
                break;
            case Receipt.CANCELED_BY_DRIVER:
                paidByString = R.string.canceled_by_driver;
                break;
            case Receipt.CANCELED_BY_PARTNER:
                paidByString = R.string.canceled_by_partner;
                break;
            case Receipt.CANCELED_BY_PASSENGER:
                paidByString = R.string.canceled_by_passenger;
                break;
            case Receipt.C_DIRECT_INVOICING:
                paidByString = R.string.completed_direct;
                break;
            case Receipt.CANCELED_BY_WB:
                paidByString = R.string.cancelled_by_wb;
                break;
            case Receipt.INCIDENT:
                paidByString = R.string.incident;
                break;
            case Receipt.NO_SHOW:
                paidByString = R.string.noshow;
                break;
            case Receipt.QR_CODE:
                paidByString = R.string.completed_qr_code;
                break;
            case Receipt.APPLE_PAY:
                paidByString = R.string.completed_apple_pay;
                break;
            // Reached for CAB_HAILING, PERSONAL_CARD and any text not listed above, including
            // listed values in different case.
            default:
                paidByString = R.string.complete;
                break;
        }
        return paidByString;
    }

    public String getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(String commissionType) {
        this.commissionType = commissionType;
    }

    public String getTechFeeType() {
        return techFeeType;
    }

    public void setTechFeeType(String techFeeType) {
        this.techFeeType = techFeeType;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Returns the stored rate unconverted, whether it is a percentage or an amount, unlike
     * getTechFeeValue.
     */
    public double getTechFeeDefaultValue()
    {
        return techFeeValue;
    }

    /**
     * Returns the stored commission rate unconverted, ignoring actualFare and commissionType,
     * unlike getCommissionValue.
     */
    public double getCommissionDefaultValue()
    {
        return commissionValue;
    }

    /**
     * Tech fee in money: 0 when inactive, otherwise either the stored amount or a percentage of
     * the stored subTotal.
     */
    public double getTechFeeValue() {
        if(!techFeeActive)
            return 0;
        else
        {
            // A null type or "amount" in any case means a fixed amount; any other type is a
            // percentage, e.g. subTotal 50 and techFeeValue 4 gives 50*4/100 = 2.0.
            if(techFeeType != null && !techFeeType.equalsIgnoreCase("amount"))
            {
                double value = subTotal*techFeeValue/100;
                return NumberUtils.round(value, 2);
            }
            else
                return techFeeValue;
        }
    }

    public void setTechFeeValue(double value)
    {
        techFeeValue = value;
    }

    /**
     * Commission in money; unlike tech fee and tax there is no active flag, only actualFare
     * decides the source.
     */
    public double getCommissionValue() {
        // Without an actual fare the booking fee stands in as the commission, even if
        // bookingFeeActive is not 1.
        if(!actualFare)
            return bookingFee;
        else
        {
            // A zero or negative rate yields 0 before the type is looked at.
            if(commissionValue <= 0)
                return 0;
            else
            {
                // As with tech fee, null or "amount" means a fixed amount; otherwise e.g. subTotal
                // 120 and commissionValue 5 gives 6.0 after rounding to 2 places.
                if(commissionType != null && !commissionType.equalsIgnoreCase("amount"))
                {
                    double value = subTotal*commissionValue/100;
                    return NumberUtils.round(value, 2);
                }
                else
                    return commissionValue;
            }
        }
    }

    public void setCommissionValue(double value)
    {
        commissionValue = value;
    }

    public double getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(double value)
    {
        taxValue = value;
    }

    /**
     * Tax in money: 0 unless taxActive, then taxFee without an actual fare, a manual edit if one
     * is set, or a percentage of the stored subTotal.
     */
    public double getTaxValueBaseOnSubTotal() {
        if(isTaxActive())
        {
            if(!actualFare)
                return taxFee;
            else
            {
                if(taxEdit != -1)
                    return taxEdit;
                else
                {
                    // e.g. subTotal 80 and taxValue 7.5 gives 80*7.5/100 = 6.0, rounded to 2
                    // decimal places.
                    double value = subTotal*taxValue/100;
                    return NumberUtils.round(value, 2);
                }
            }
        }
        else
            return 0;
    }

    /**
     * Tip in money, following the same order as tax: inactive gives 0, no actual fare gives
     * tipFee, then a manual edit, then a percentage.
     */
    public double getTipValue() {
        if(!tipActive)
            return 0;
        else
        {
            if(!actualFare)
                return tipFee;
            else
            {
                if(tipEdit != -1)
                    return tipEdit;
                else
                {
                    // Here tip is a rate: subTotal 40 with tip 15 gives 6.0.
                    double value = subTotal*tip/100;
                    return NumberUtils.round(value, 2);
                }
            }
        }
    }

    /**
     * Manual rush-hour amount if one was set, else the stored rushHour; getSubTotal always adds
     * this, regardless of rushHourActive.
     */
    public double getRushHourEditValue() {
        if(rushHourEdit == -1)
        {
            return rushHour;
        }
        return rushHourEdit;
    }

    public void setTipEdit(double value)
    {
        tipEdit = value;
    }

    public void setRushHourEdit(double value)
    {
        rushHourEdit = value;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    /**
     * Discount in money; with an actual fare it is computed from couponValue and couponType,
     * otherwise the stored promoAmount is returned.
     */
    public double getPromoValueBaseOnSubTotal()
    {
        if(actualFare)
        {
            // A zero or negative subTotal or coupon value gives no discount at all.
            if(subTotal <= 0 || couponValue <= 0) //no subTotal or no use promo code
                return 0;
            else
            {
                // Unlike tech fee and commission, a null couponType counts as a percentage here,
                // because only an explicit "amount" selects the fixed value; e.g. subTotal 60 with
                // couponValue 10 gives 6.0.
                if("amount".equalsIgnoreCase(couponType))
                    return couponValue;
                else
                {
                    double value = subTotal*couponValue/100;
                    return NumberUtils.round(value, 2);
                }
            }
        }
        else
            return promoAmount;
    }

    public double getTechFee() {
        return techFee;
    }


    /**
     * Rebuilds subTotal and stores it in the field as a side effect, which is what the percentage
     * getters later read; the meetDriverFee argument and the stored meetDriverFee (when active)
     * are both added.
     */
    public double getSubTotal(boolean includeAirportSurcharge, boolean includeHeavyTraffic, double additionalFeeSum, double currentExtraTollFee, double meetDriverFee)
    {
        // e.g. fare 20, airport 5 included, rush hour 0, heavy traffic excluded, additionalFeeSum
        // 3, toll 2, argument 0 and an active stored meet fee of 4 gives 34.
        subTotal = fare + (includeAirportSurcharge ? airportSurcharge : 0) + getRushHourEditValue() + (includeHeavyTraffic ? heavyTraffic : 0) + additionalFeeSum + currentExtraTollFee + meetDriverFee + (meetDriverActive ? this.meetDriverFee : 0);
        return subTotal;
    }

    /**
     * Total before any promo discount and with no floor at zero.
     */
    public double getTotalReceiptWithOutPromo(boolean includeAirportSurcharge, boolean includeHeavyTraffic, double additionalFeeSum, double currentExtraTollFee, double meetDriverFee)
    {
        // Java evaluates left to right, so getSubTotal stores the new subTotal before the tax,
        // tip, tech fee and commission getters read it; reordering these terms would make them use
        // a stale value.
        double fareDetail = getSubTotal(includeAirportSurcharge, includeHeavyTraffic, additionalFeeSum, currentExtraTollFee, meetDriverFee)
                            + getTaxValueBaseOnSubTotal()
                            + getTipValue()
                            + getTechFeeValue()
                            + getCommissionValue();

        return fareDetail;
    }

    /**
     * Adds fees to the given subtotal and subtracts the promo, never returning less than 0.
     */
    public double getTotal(double subTotal)
    {
        // Only the first term uses the argument; the percentage-based terms read the subTotal
        // field, so that field should already hold a matching value, e.g. from getSubTotal with
        // arguments.
        double fareDetail = subTotal
                            + getTaxValueBaseOnSubTotal()
                            + getTipValue()
                            + getTechFeeValue()
                            + getCommissionValue()
                            - getPromoValueBaseOnSubTotal();
        // e.g. subtotal 10 with no other fees and a 15 promo amount gives -5, which is returned as
        // 0.
        if(fareDetail >= 0)
            return fareDetail;
        else
            return 0;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public boolean isEditBasicFare() {
        return editBasicFare;
    }

    public void setEditBasicFare(boolean editBasicFare) {
        this.editBasicFare = editBasicFare;
    }

    public boolean isEditTip() {
        return editTip;
    }

    public void setEditTip(boolean editTip) {
        this.editTip = editTip;
    }
}
