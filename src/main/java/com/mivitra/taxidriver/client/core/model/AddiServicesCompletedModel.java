package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

/**
 * An additional service charged on a completed receipt (the receipt's "additionalServices").
 */
public class AddiServicesCompletedModel implements Serializable {
    private String serviceId;
    private String serviceName;
    private double fee;

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public double getFee() {
        return fee;
    }
}
