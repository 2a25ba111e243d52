/*
 * An event that carries a network state as an int. The four TYPE_ constants are string resource
 * ids, so a receiver can pass getStatus straight to getString to show the matching text.
 */
package com.mivitra.taxidriver.client.feature.notification.event;

import com.mivitra.taxidriver.R;

public class NetworkStateEvent {

    public static final int TYPE_NOT_CONNECTED = R.string.three_g_disconnect;

    public static final int TYPE_POOR = R.string.three_g_poor;

    public static final int TYPE_STRONG = R.string.three_g_strong;

    public static final int TYPE_WEAK = R.string.three_g_weak;

    /**
     * Meant to hold one of the TYPE_ values, but the constructor and setter accept any int.
     */
    private int status;

    public NetworkStateEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
