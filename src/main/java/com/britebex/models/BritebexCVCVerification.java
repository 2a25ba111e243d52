package com.britebex.models;

/**
 * Outcome of the card's security code check.
 */
public enum BritebexCVCVerification {
    UNKNOWN, VERIFIED, NOT_VERIFIED, NOT_PROCESSED, NOT_PRESENT, ISSUER_UNABLE
}
