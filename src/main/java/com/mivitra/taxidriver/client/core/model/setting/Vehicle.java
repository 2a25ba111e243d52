/*
 * Holds one vehicle's ids, type, plate number and a hardware-meter flag, as nested in Operation.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import java.io.Serializable;

public class Vehicle implements Serializable {
    private String vehicleId;
    private String vehicleType;
    private String plateNumber;
    private String vhcId;
    private boolean hwMetered;

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public boolean isHwMetered() {
        return hwMetered;
    }

    public void setHwMetered(boolean hwMetered) {
        this.hwMetered = hwMetered;
    }

    /**
     * Argument order is type, id, plate, vhcId, unlike the field order; hwMetered is not set here
     * and stays false.
     */
    public Vehicle(String type, String id, String plateNumber, String vhcId){
        this.vehicleType = type;
        this.vehicleId = id;
        this. plateNumber = plateNumber;
        this.vhcId = vhcId;
    }

    public Vehicle(){

    }

    /**
     * getType and setType read and write the vehicleType field, so the Gson JSON key is
     * "vehicleType", not "type".
     */
    public String getType() {
        return vehicleType;
    }

    public void setType(String type) {
        this.vehicleType = type;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
}
