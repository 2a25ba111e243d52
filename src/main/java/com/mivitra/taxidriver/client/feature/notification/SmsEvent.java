/*
 * A mutable event that carries one message string; the field is package-visible as well as
 * reachable through the getter and the setter.
 */
package com.mivitra.taxidriver.client.feature.notification;

public class SmsEvent {
    String message;

    public SmsEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
