/*
 * A mutable, serializable pair of a display name and a fleet id, set by the constructor and
 * changeable through the setters.
 */
package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

public class AvisFleetCode implements Serializable {
    private String showName;
    private String fleetId;

    public AvisFleetCode(String showName, String fleetId) {
        this.showName = showName;
        this.fleetId = fleetId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }
}
