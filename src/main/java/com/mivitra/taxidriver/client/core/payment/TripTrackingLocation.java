package com.mivitra.taxidriver.client.core.payment;

import com.google.maps.model.LatLng;

import java.util.List;

/**
 * The points tracked during a trip and the distance driven along them, in meters. The list is null
 * when nothing was tracked.
 */
public class TripTrackingLocation {
    private final List<LatLng> tripLocation;
    private final float distance;

    public TripTrackingLocation(List<LatLng> tripLocation, float distance) {
        this.tripLocation = tripLocation;
        this.distance = distance;
    }

    public List<LatLng> getTripLocation() {
        return tripLocation;
    }

    public float getDistance() {
        return distance;
    }
}
