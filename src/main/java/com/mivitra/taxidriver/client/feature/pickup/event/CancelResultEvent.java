/*
 * Carries an untyped cancel response object as an event, alongside three int result codes that
 * this class itself never reads.
 */
package com.mivitra.taxidriver.client.feature.pickup.event;

public class CancelResultEvent {

    public static final int CANCEL_SUCCESS = 1;
    public static final int CANCELED = 2;
    public static final int CANCEL_OVERTIME = 3;
    private Object object;
    public CancelResultEvent(Object response) {
        object = response;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
