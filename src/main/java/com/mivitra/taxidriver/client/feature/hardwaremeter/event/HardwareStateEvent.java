/*
 * Pairs an integer action code with an optional string payload; the one-argument constructor
 * leaves data null, so readers of getData must allow for null.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

public class HardwareStateEvent {
    int action;
    String data;

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public HardwareStateEvent(int action, String data) {
        this.action = action;
        this.data = data;
    }

    public HardwareStateEvent(int action) {
        this.action = action;
    }
}
