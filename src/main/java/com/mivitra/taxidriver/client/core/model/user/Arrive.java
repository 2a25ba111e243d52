/*
 * Serializable value holder that pairs an integer with a limited flag; both are set through the
 * two-argument constructor or the setters, and the no-argument constructor leaves them at 0 and
 * false.
 */
package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

public class Arrive implements Serializable {

    private int value;
    private boolean isLimited;

    public Arrive(int value, boolean isLimited) {
        this.value = value;
        this.isLimited = isLimited;
    }

    public Arrive() {
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isLimited() {
        return isLimited;
    }

    public void setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
    }
}
