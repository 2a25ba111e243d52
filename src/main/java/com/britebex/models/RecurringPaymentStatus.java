package com.britebex.models;

/**
 * Status of a recurring payment; NO_CHANGE leaves it as it is on an edit.
 */
public enum RecurringPaymentStatus {
    ENABLED, DISABLED, NO_CHANGE
}
