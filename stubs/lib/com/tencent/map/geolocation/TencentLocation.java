// Stand-in for the Tencent location SDK's TencentLocation: one fix, here made from an Android one.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {

    private final Location fix;

    TencentLocation(Location fix) {
        this.fix = new Location(fix);
    }

    public String getProvider() {
        return fix.getProvider();
    }

    public float getAccuracy() {
        return fix.getAccuracy();
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public float getBearing() {
        return fix.getBearing();
    }

    public double getAltitude() {
        return fix.getAltitude();
    }

    /** Milliseconds of elapsed realtime when the fix was made. */
    public long getElapsedRealtime() {
        return fix.getElapsedRealtimeNanos() / 1000000L;
    }
}
