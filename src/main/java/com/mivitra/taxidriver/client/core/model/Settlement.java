package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

/**
 * One settlement paid to the driver: when it was settled, the period it covers (ISO times) and the
 * amount paid.
 */
public class Settlement implements Serializable {
    private String settledDate;
    private String rangeFrom;
    private String rangeTo;
    private double paidAmount;

    public String getSettledDate() {
        return settledDate;
    }

    public String getRangeFrom() {
        return rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }

    public double getPaidAmount() {
        return paidAmount;
    }
}
