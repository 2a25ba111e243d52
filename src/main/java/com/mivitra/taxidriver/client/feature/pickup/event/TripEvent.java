/*
 * Serializable event pairing an int action code with an optional untyped payload; the ACTION_
 * constants name the action codes and the string constants name cancellation sources, none of
 * which this class checks.
 */
package com.mivitra.taxidriver.client.feature.pickup.event;

import java.io.Serializable;

public class TripEvent implements Serializable {
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_UPDATE_DESTINATION = 2;
    public static final int ACTION_INCIDENT = 3;
    public static final int ACTION_UPDATE_BOOK = 4;
    public static final int ACTION_WRONG_PAX = 5;
    public static final int ACTION_RE_AUTHOR = 6;

    public static final String WB_CANCEL = "webBooking";
    public static final String PARTNER_CANCEL = "Partner";
    public static final String CC_CANCEL = "CC";
    public static final String CORPORATE_CANCEL = "CorpAD";
    public static final String M_DISPATCHER = "mDispatcher";

    /**
     * Starts at -1, outside every ACTION_ constant (1 to 6), though both constructors overwrite
     * it.
     */
    private int action = -1;

    private Object object;

    /**
     * Leaves the payload null.
     */
    public TripEvent(int action) {
        this.action = action;
    }

    public TripEvent(Object object, int action) {
        this.object = object;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
