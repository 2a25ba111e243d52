// Stand-in for the Tencent location SDK's TencentLocationManager: it reports what Android's
// LocationManager gives from the GPS and network providers, on the main thread, with error 0.
package com.tencent.map.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TencentLocationManager {

    private static final int ERROR_OK = 0;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    // Each listener's forwards, so removeUpdates can stop them from any instance.
    private static final Map<TencentLocationListener, List<android.location.LocationListener>> FORWARDS = new WeakHashMap<>();

    private final Context context;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static TencentLocationManager getInstance(Context context) {
        // This makes a new manager on each call, whereas the Tencent SDK returns one shared
        // instance. That is why FORWARDS is static, so removeUpdates works from any instance.
        return new TencentLocationManager(context.getApplicationContext());
    }

    /** Returns 0, or 1 when the device has no location service. */
    @SuppressLint("MissingPermission")
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return 1;
        }
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) {
                continue;
            }
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(new TencentLocation(location), ERROR_OK, "");
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // requestLevel is never read and onStatusUpdate is never called. The Tencent SDK
            // instead uses the level to choose what a fix carries and reports GPS, Wi-Fi and cell
            // status through onStatusUpdate.
            manager.requestLocationUpdates(provider, request.intervalMs, 0, forward, Looper.getMainLooper());
            synchronized (FORWARDS) {
                List<android.location.LocationListener> forwards = FORWARDS.get(listener);
                if (forwards == null) {
                    forwards = new ArrayList<>();
                    FORWARDS.put(listener, forwards);
                }
                forwards.add(forward);
            }
        }
        return ERROR_OK;
    }

    /** Stops every update that requestLocationUpdates started for this listener. */
    public void removeUpdates(TencentLocationListener listener) {
        List<android.location.LocationListener> forwards;
        synchronized (FORWARDS) {
            forwards = FORWARDS.remove(listener);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (forwards != null && manager != null) {
            for (android.location.LocationListener forward : forwards) {
                manager.removeUpdates(forward);
            }
        }
    }
}
