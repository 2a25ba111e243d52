/*
 * Maps an address verification response code to an outcome: the first constant, in declaration
 * order, whose code string contains the response wins, so "Y" gives VERIFIED and "Z" gives
 * ADDRESS_WRONG; null or unmatched input gives UNKNOWN.
 */
package com.britebex.models;

public enum BritebexAVSVerification {
    UNKNOWN("?"), VERIFIED("DFJMQVXY"), ADDRESS_WRONG("LWZ"), ZIP_WRONG("ABOP"), ADDRESS_AND_ZIP_WRONG("KN"), NO_RESPONSE("U"), UNABLE_TO_PROCESS("R"), NOT_SUPPORTED_BY_ISSUER("S"), NOT_SUPPORTED_FOR_ACCOUNT("E"), INVALID_ADDRESS_FORMAT("C"), NOT_VERIFIABLE("IG"), NO_DATA("_");

    private String mCodes;

    private BritebexAVSVerification(String codes) {
        mCodes = codes;
    }

    public static BritebexAVSVerification fromResponse(String response) {
        if (response != null) for (BritebexAVSVerification verification : BritebexAVSVerification.values()) {
            if (verification.mCodes.contains(response)) return verification;
        }
        return BritebexAVSVerification.UNKNOWN;
    }
}
