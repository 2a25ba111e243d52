/*
 * Carries an untyped payload and an int action, which is one of the FROM_ constants, for receivers
 * to branch on. The no-argument constructor leaves the payload null and the action 0, which
 * matches none of the constants.
 */
package com.mivitra.taxidriver.client.feature.receipt.event;

public class PaymentCompleteEvent {

    public static final int FROM_INPUT = 1;
    public static final int FROM_RESULT = 2;
    public static final int FROM_INPUT_RESULT = 3;

    private Object payload;
    private int action;

    public PaymentCompleteEvent() {
    }

    public PaymentCompleteEvent(Object obj, int action) {
        this.payload = obj;
        this.action = action;
    }

    public Object getObject() {
        return payload;
    }

    public int getAction() {
        return action;
    }
}
