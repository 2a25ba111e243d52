/*
 * Bank-account (ACH) tender that copies its account details and optional billing address into a
 * flat request parameter map. The string constants are the wire keys, while SAVINGS and CHECKING
 * are values for the account type. apply calls validate before writing anything, so whatever
 * validate throws leaves the map unchanged. Parsing from a response restores only the billing
 * address.
 */
package com.britebex.models;

import android.util.Log;

import com.android.volley.VolleyError;
import com.britebex.network.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class BritebexACH implements Addressable, Tender {

    /**
     * Only the billing address is read back; account, routing and the other ACH fields stay null
     * on parsed instances, so apply on one goes through validate with them null.
     */
    static BritebexACH fromJson(JsonNode node) {
        BritebexACH parcel = new BritebexACH();
        parcel.address = BillingAddress.fromJson(node);
        return parcel;
    }

    public static final String SAVINGS = "SAVINGS";
    public static final String CHECKING = "CHECKING";

    public static final String ACH_TYPE = "ach_account_type";
    public static final String ACCOUNT = "bank_account_number";
    public static final String ROUTING = "bank_routing_number";
    public static final String CHECK = "check_number";
    public static final String SEC_CODE = "ach_sec_code";
    public static final String OP_CODE = "ach_opcode";

    private BillingAddress address;
    private String achType;
    private String accountNumber;
    private String routingNumber;
    private String checkNumber;
    private String secCode;
    private String opCode;

    public void setAchType(String achType) {
        this.achType = achType;
    }

    public String getAchType() {
        return achType;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setSecCode(String secCode) {
        this.secCode = secCode;
    }

    public String getSecCode() {
        return secCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    public String getOpCode() {
        return opCode;
    }

    @Override
    public BillingAddress getAddress() {
        return address;
    }

    @Override
    public void setAddress(BillingAddress address) {
        this.address = address;
    }

    @Override
    public String getType() {
        return "ACH";
    }

    public void validate() throws VolleyError {
        RequestUtils.notNullOrEmpty(ACH_TYPE, achType);
        RequestUtils.notNullOrEmpty(ACCOUNT, accountNumber);
        RequestUtils.notNullOrEmpty(ROUTING, routingNumber);
    }

    @Override
    public void apply(Map<String, String> map) throws VolleyError {
        validate();
        // Check number, SEC code and opcode are put even when null, unlike the address fields,
        // which go through RequestUtils.optional.
        map.put("tender_type", getType());
        map.put(ACH_TYPE, achType);
        map.put(ACCOUNT, accountNumber);
        map.put(ROUTING, routingNumber);
        map.put(CHECK, checkNumber);
        map.put(SEC_CODE, secCode);
        map.put(OP_CODE, opCode);
        // only the keys are logged, the values hold bank account data
        Log.d("BritebexACH", "MAP: "+map.keySet());
        // The address is optional; its fields are merged into the same flat map after the ACH keys
        // rather than nested.
        if (address != null) {
            address.apply(map);
        }
    }

}
