package com.mivitra.taxidriver.client.core.service.event;

/**
 * A new push token for this device, posted once it is stored.
 */
public class TokenEvent {

    private final String token;

    public TokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
