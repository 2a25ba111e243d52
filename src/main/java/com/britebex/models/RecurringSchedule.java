package com.britebex.models;

/**
 * How often a recurring payment is charged; NO_CHANGE leaves it as it is on an edit.
 */
public enum RecurringSchedule {
    DAILY, WEEKLY, BIWEEKLY, MONTHLY, QUARTERLY, SEMIANNUALLY, ANNUALLY, NO_CHANGE
}
