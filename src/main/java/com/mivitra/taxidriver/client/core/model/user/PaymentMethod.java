/*
 * Serializable description of one payment option: a type string, a gateway string and an active
 * flag. It is filled through the setters or by Gson, as in the paymentClearanceHouses list of
 * ListCardResponse.
 */
package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class PaymentMethod implements Serializable {

    /**
     * String type codes, kept separate from the integer kind constants used by CreditCard.
     */
    public static final String CASH = "cash";
    public static final String FLEET_CARD = "fleetCard";
    public static final String DIRECT_BILLING = "directBilling";
    public static final String CARD = "credit";
    public static final String PRE_PAID = "prepaid";

    /**
     * Gateway name strings whose casing varies (for example "Stripe" and "mercury"), so any
     * exact-equality comparison must use the constant exactly as written.
     */
    public static final String STRIPE = "Stripe";
    public static final String BRAIN_TREE = "Braintree";
    public static final String QR_CODE = "QRCode";
    public static final String PAYCORP = "PayCorp";
    public static final String PAY_FORT = "Payfort";
    public static final String MERCURY = "mercury";
    public static final String BlUE_FIN = "Britebex";
    public static final String APPLE_PAY = "ApplePay";
    public static final String B2B_TERMINAL = "B2BTerminal";
    public static final String EXPRESSPAY = "Expresspay";

    /**
     * Arrays.asList gives a fixed-size list: get and set work, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> FLEET_BINCHECK = Arrays.asList("avisbudget", "avisyepay", "avispayment");

    private String type;
    private String gateway;
    private boolean isActive;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

}
