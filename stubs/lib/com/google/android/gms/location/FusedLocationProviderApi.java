// Stand-in for Google Play services' fused location provider: it hands the listener what Android's
// LocationManager reports from the GPS and network providers, on the main thread.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    // Weak keys, so the listeners of services long gone (e.g. earlier tests') are not kept alive.
    private final Map<LocationListener, Registration> active = new WeakHashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest fix Android knows of from the fused providers, or null. */
    @SuppressLint("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            if (manager == null || !manager.getAllProviders().contains(provider)) {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Fixes come at most every fastest interval and after the smallest displacement. A new request
     * for the same listener replaces the old one; the updates stop when the client disconnects.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        if (manager == null) {
            return;
        }
        Registration old = active.remove(listener);
        if (old != null) {
            old.remove();
        }
        final Registration registration = new Registration(manager, listener);
        active.put(listener, registration);
        client.addDisconnectTask(() -> {
            LocationListener target = registration.target.get();
            if (target != null && active.get(target) == registration) {
                active.remove(target);
                registration.remove();
            }
        });
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                android.location.LocationListener forward = registration.newForward();
                manager.requestLocationUpdates(provider, request.fastestIntervalMs, request.smallestDisplacementM,
                        forward, Looper.getMainLooper());
            }
        }
    }

    /** Stops the updates that requestLocationUpdates started for this listener. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = active.remove(listener);
        if (registration != null) {
            registration.remove();
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Registration {
        final LocationManager manager;
        final WeakReference<LocationListener> target;
        final List<android.location.LocationListener> forwards = new ArrayList<>();

        Registration(LocationManager manager, LocationListener listener) {
            this.manager = manager;
            this.target = new WeakReference<>(listener);
        }

        android.location.LocationListener newForward() {
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LocationListener listener = target.get();
                    if (listener != null) {
                        listener.onLocationChanged(location);
                    }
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
            forwards.add(forward);
            return forward;
        }

        void remove() {
            for (android.location.LocationListener forward : forwards) {
                manager.removeUpdates(forward);
            }
            forwards.clear();
        }
    }
}
