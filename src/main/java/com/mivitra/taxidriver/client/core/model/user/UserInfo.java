/*
 * Holds the signed-in driver's profile as a Serializable bean that Gson fills by matching JSON
 * keys to field names. The "phone" object becomes phoneFormat, and driverInfo is read as a nested
 * object. Getters and setters let the app read and replace each value, except agreement, which has
 * only a getter and so takes its value from deserialization alone.
 */
package com.mivitra.taxidriver.client.core.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in driver, read by Gson from the sign-in and driver-info replies ("info") and kept in
 * the User table. The password and device token are set by the app, not by the server.
 */
public class UserInfo implements Serializable {
    /**
     * Each field without an annotation is matched to a JSON key of exactly the same name, so
     * renaming a field changes which key it reads.
     */
    private String userId;
    private String firstName;
    private String lastName;
    /**
     * The JSON key is "phone", but the field and its accessors use phoneFormat. Removing the
     * annotation would leave the phone unread.
     */
    @SerializedName("phone")
    private PhoneFormat phoneFormat;
    private String password;
    private String email;
    private String avatar;
    private String deviceToken;
    private String fleetId;
    private DriverInfo driverInfo;
    /**
     * A primitive boolean is left false when the reply has no "agreement" key.
     */
    private boolean agreement;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public PhoneFormat getPhoneFormat() {
        return phoneFormat;
    }

    public void setPhoneFormat(PhoneFormat phoneFormat) {
        this.phoneFormat = phoneFormat;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
    }

    /**
     * Whether the driver has accepted the licence agreement.
     */
    public boolean isAgreement() {
        // No setter exists, so a value changed locally cannot be written back through this class.
        return agreement;
    }
}
