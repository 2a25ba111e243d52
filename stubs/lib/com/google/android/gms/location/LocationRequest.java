// Stand-in for Google Play services' LocationRequest: the rate and accuracy a caller wants.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long intervalMs = 3600000;
    long fastestIntervalMs = 600000;
    long maxWaitTimeMs;
    float smallestDisplacementM;
    /**
     * Starts at high accuracy, unlike the services' create(), which defaults to balanced power
     * accuracy.
     */
    int priority = PRIORITY_HIGH_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        intervalMs = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestIntervalMs = millis;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        maxWaitTimeMs = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacementM = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
