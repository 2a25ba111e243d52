/*
 * Carries one fleet's revision numbers, one int per settings area (vehicle types, flat, location
 * and normal fares, fleet fare, fleet info), keyed by fleetId. RVSSetting compares two lists of
 * these field by field, so any differing counter for the same fleetId counts as a change, while
 * fleetId itself only pairs the entries.
 */
package com.mivitra.taxidriver.client.core.model.fleet;

import java.io.Serializable;

public class FleetRevision implements Serializable {
    private int vehicleType;
    private int fareFlat;
    private int fleetFare;
    private int fleetInfo;
    private int fareLocation;
    private int fareNormal;
    /**
     * Must be non-null when compared in RVSSetting, since equals is called on it.
     */
    private String fleetId;

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getFareFlat() {
        return fareFlat;
    }

    public void setFareFlat(int fareFlat) {
        this.fareFlat = fareFlat;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public void setFleetFare(int fleetFare) {
        this.fleetFare = fleetFare;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public void setFareLocation(int fareLocation) {
        this.fareLocation = fareLocation;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    public void setFareNormal(int fareNormal) {
        this.fareNormal = fareNormal;
    }
}
