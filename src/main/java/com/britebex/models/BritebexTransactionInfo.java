/*
 * Core transaction fields read from a response object, with the timestamp parsed as UTC into epoch
 * milliseconds.
 */
package com.britebex.models;

import com.britebex.json.JacksonReader;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BritebexTransactionInfo implements JacksonReader {

    /**
     * Pattern is year-month-day hours:minutes:seconds in the US locale, read in UTC whatever the
     * device zone; one instance is shared by all readers.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US) {

        {
        setTimeZone(TimeZone.getTimeZone("UTC"));
        }

    };

    private String token;
    private double total;
    private long created;
    private boolean approved;
    private String authorizationCode;
    private String authorizationMsg;
    private long actionDate;
    private String cashier;
    /**
     * Defaults to true, but read always overwrites it, and a missing "found" field reads as false.
     */
    private boolean found = true;

    public boolean wasFound() {
        return found;
    }

    public String getToken() {
        return token;
    }

    public double getTotal() {
        return total;
    }

    public long getCreated() {
        return created;
    }

    public boolean getApproved() {
        return approved;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getAuthorizationMsg() {
        return authorizationMsg;
    }

    public long getActionDate() {
        return actionDate;
    }

    public String getCashier() {
        return cashier;
    }

    @Override
    public void read(JsonNode node) {
        // Unlike the other fields this uses get, so a missing transaction_id makes get return null
        // and read throws a NullPointerException.
        token = node.get("transaction_id").asText();
        found = node.path("found").asBoolean();
        total = node.path("transaction_amount").asDouble();
        approved = node.path("transaction_approved").asBoolean();
        authorizationCode = node.path("authorization_code").asText();
        authorizationMsg = node.path("authorization_message").asText();
        cashier = node.path("cashier").asText();
        String dateStr = node.path("transaction_timestamp").asText();
        created = parseTimestamp(dateStr);
    }

    /**
     * parse with a ParsePosition returns null instead of throwing on text it cannot read; the
     * resulting NullPointerException lands in the catch, so a missing or malformed timestamp
     * becomes the current time.
     */
    private long parseTimestamp(String dateStr) {
        try {
            return SDF.parse(dateStr, new ParsePosition(0)).getTime();
        } catch (Exception e) {
            return new Date().getTime();
        }
    }
}
