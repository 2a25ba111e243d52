package com.mivitra.taxidriver.client.core.payment;

/**
 * Told when a card field has been filled in full, so the form can move on to the next field.
 */
public interface CardListener {

    /** Step of the field that was completed. */
    int STEP_CARD_NUMBER = 0;
    int STEP_EXPIRY = 1;
    int STEP_CVV = 2;

    void onFullTextChange(int step);
}
