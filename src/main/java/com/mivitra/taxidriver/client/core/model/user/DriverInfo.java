/*
 * Serializable holder of a driver's license number, company details and the forceMeter flag; all
 * three are set only by the constructor, and the class has no setters.
 */
package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

public class DriverInfo implements Serializable {

    private String driverLicenseNumber;
    private CompanyInfo company;
    private boolean forceMeter;

    public DriverInfo(String driverLicenseNumber, CompanyInfo company, boolean forceMeter) {
        this.driverLicenseNumber = driverLicenseNumber;
        this.company = company;
        this.forceMeter = forceMeter;
    }

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public boolean isForceMeter() {
        return forceMeter;
    }
}
