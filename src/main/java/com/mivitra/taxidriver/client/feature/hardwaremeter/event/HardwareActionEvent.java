/*
 * Carries a string action and an optional string data payload; the one-argument constructor leaves
 * data null, so getData may return null.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

public class HardwareActionEvent {
    String action;
    String data;

    public HardwareActionEvent(String action) {
        this.action = action;
    }

    public HardwareActionEvent(String action, String data){
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
