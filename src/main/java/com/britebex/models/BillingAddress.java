/*
 * Billing contact and address for a payment tender, read from the flat fields of a response object
 * and written back as flat request parameters under the same keys. The public constants are the
 * wire keys shared by fromJson and apply, so changing one changes both directions. fromJson is
 * package-private and is called by the card and ACH parsers on the whole transaction node, not on
 * a nested object.
 */
package com.britebex.models;

import com.britebex.network.Mappable;
import com.britebex.network.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class BillingAddress implements Mappable {

    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String ADDRESS = "street_address1";
    public static final String ADDRESS2 = "street_address2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP = "zip";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";

    /**
     * A missing key gives a missing node rather than null, so no field is null after parsing; a
     * JSON null value reads as the text "null".
     */
    static BillingAddress fromJson(JsonNode node) {
        BillingAddress parcel = new BillingAddress();
        parcel.firstName = node.path(FIRST_NAME).asText();
        parcel.lastName = node.path(LAST_NAME).asText();
        parcel.address = node.path(ADDRESS).asText();
        parcel.addressLine2 = node.path(ADDRESS2).asText();
        parcel.city = node.path(CITY).asText();
        parcel.state = node.path(STATE).asText();
        parcel.zipCode = node.path(ZIP).asText();
        parcel.phone = node.path(PHONE).asText();
        parcel.email = node.path(EMAIL).asText();
        return parcel;
    }

    private String address;
    private String addressLine2;
    private String city;
    private String state;
    private String zipCode;
    private String phone;
    private String email;
    private String firstName;
    private String lastName;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Adds each field under the same wire key fromJson reads, through RequestUtils.optional, the
     * helper BritebexCard.apply also uses for the card number and CVC. The map is flat and shared
     * with the tender's own keys, so this runs after the tender has put its fields.
     */
    @Override
    public void apply(Map<String, String> map) {
        RequestUtils.optional(map, FIRST_NAME, firstName);
        RequestUtils.optional(map, LAST_NAME, lastName);
        RequestUtils.optional(map, ADDRESS, address);
        RequestUtils.optional(map, ADDRESS2, addressLine2);
        RequestUtils.optional(map, CITY, city);
        RequestUtils.optional(map, STATE, state);
        RequestUtils.optional(map, ZIP, zipCode);
        RequestUtils.optional(map, PHONE, phone);
        RequestUtils.optional(map, EMAIL, email);
    }

}
