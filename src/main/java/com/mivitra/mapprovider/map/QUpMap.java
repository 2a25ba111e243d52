package com.mivitra.mapprovider.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.database.LocationDB;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

/**
 * The map the screens place (id map). initialize puts a Google map in it, or a Tencent map when
 * map switching is on and LocationDB says the device is in China, and calls the listener's
 * onMapLoaded once that map has loaded. Markers, lines and camera moves go to whichever map is
 * shown; calls made before it has loaded are dropped (addMarker returns null).
 */
public class QUpMap extends FrameLayout {

    public interface Listener {
        void onMapLoaded();

        /** My location was asked for but no location provider is on. */
        void onRequest();

        /** My location was asked for without the location permission. */
        void requestPermission();

        /** My location is on, from the GPS provider (true) or the network provider. */
        void onEnableClick(boolean isGPSProvider);

        void onLocationChanged(Location location);
    }

    private static final float ZOOM = 16f;
    private static final int BOUNDS_PADDING = 100;

    private Listener listener;
    private GoogleMap googleMap;
    private MapView tencentMapView;
    private TencentMap tencentMap;
    private boolean myLocationEnabled;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) listener.onLocationChanged(location);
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

    public QUpMap(Context context) {
        super(context);
    }

    public QUpMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QUpMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any map shown before, so calling it again starts over with a new map.
     */
    public void initialize(FragmentManager fragmentManager, final Listener listener, boolean isSwitchMap) {
        this.listener = listener;
        googleMap = null;
        tencentMap = null;
        if (tencentMapView != null) {
            tencentMapView.onDestroy();
            removeView(tencentMapView);
            tencentMapView = null;
        }
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        if (isSwitchMap && LocationDB.getInstance(getContext()).isInChina()) {
            Fragment shown = fragmentManager.findFragmentById(getId());
            if (shown != null) {
                fragmentManager.beginTransaction().remove(shown).commitAllowingStateLoss();
            }
            tencentMapView = new MapView(getContext());
            addView(tencentMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            final TencentMap map = tencentMapView.getMap();
            map.setOnMapLoadedListener(() -> {
                tencentMap = map;
                listener.onMapLoaded();
            });
        } else {
            SupportMapFragment fragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(getId(), fragment).commitAllowingStateLoss();
            fragment.getMapAsync(map -> map.setOnMapLoadedCallback(() -> {
                googleMap = map;
                listener.onMapLoaded();
            }));
        }
    }

    /**
     * Draws the marker and returns the map's own marker (Google or Tencent), or null when no map
     * has loaded.
     */
    public Object addMarker(QUpMarker marker) {
        if (googleMap != null) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(marker.getLat(), marker.getLon()))
                    .anchor(marker.getU(), marker.getV())
                    .alpha(marker.getAlpha())
                    .title(marker.getTitle());
            if (marker.getResId() != 0) {
                options.icon(BitmapDescriptorFactory.fromResource(marker.getResId()));
            }
            return googleMap.addMarker(options);
        } else if (tencentMap != null) {
            com.tencent.mapsdk.raster.model.MarkerOptions options = new com.tencent.mapsdk.raster.model.MarkerOptions()
                    .position(new com.tencent.mapsdk.raster.model.LatLng(marker.getLat(), marker.getLon()))
                    .anchor(marker.getU(), marker.getV())
                    .alpha(marker.getAlpha())
                    .title(marker.getTitle());
            if (marker.getResId() != 0) {
                options.icon(com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromResource(marker.getResId()));
            }
            return tencentMap.addMarker(options);
        }
        return null;
    }

    /**
     * Draws the line and returns the map's own polyline, or null when no map has loaded.
     */
    public Object addPolyline(PolylineOptions options) {
        if (googleMap != null) {
            return googleMap.addPolyline(options);
        } else if (tencentMap != null) {
            com.tencent.mapsdk.raster.model.PolylineOptions tencentOptions = new com.tencent.mapsdk.raster.model.PolylineOptions()
                    .color(options.getColor())
                    .width(options.getWidth());
            for (LatLng point : options.getPoints()) {
                tencentOptions.add(new com.tencent.mapsdk.raster.model.LatLng(point.latitude, point.longitude));
            }
            return tencentMap.addPolyline(tencentOptions);
        }
        return null;
    }

    public void newLatLngZoom(LatLng latLng, boolean animate) {
        if (googleMap != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM);
            if (animate) {
                googleMap.animateCamera(update);
            } else {
                googleMap.moveCamera(update);
            }
        } else if (tencentMap != null) {
            tencentMap.setZoom((int) ZOOM);
            com.tencent.mapsdk.raster.model.LatLng center = new com.tencent.mapsdk.raster.model.LatLng(latLng.latitude, latLng.longitude);
            if (animate) {
                tencentMap.animateTo(center);
            } else {
                tencentMap.setCenter(center);
            }
        }
    }

    public void newLatLngBounds(LatLngBounds bounds) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING));
        } else if (tencentMap != null) {
            LatLng center = bounds.getCenter();
            tencentMap.animateTo(new com.tencent.mapsdk.raster.model.LatLng(center.latitude, center.longitude));
        }
    }

    /**
     * The point at the centre of the map, or null when no map has loaded.
     */
    public LatLng target() {
        if (googleMap != null) {
            return googleMap.getCameraPosition().target;
        } else if (tencentMap != null) {
            com.tencent.mapsdk.raster.model.LatLng center = tencentMap.getMapCenter();
            return new LatLng(center.getLatitude(), center.getLongitude());
        }
        return null;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        if (googleMap != null) {
            googleMap.getUiSettings().setRotateGesturesEnabled(enabled);
        }
    }

    /**
     * A tap on a marker opens its info window and leaves the camera where it is.
     */
    public void setOnMarkerClickListener() {
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener(marker -> {
                marker.showInfoWindow();
                return true;
            });
        } else if (tencentMap != null) {
            tencentMap.setOnMarkerClickListener(marker -> {
                marker.showInfoWindow();
                return true;
            });
        }
    }

    /**
     * Turning it on asks for the permission, or for a location provider, through the listener
     * when either is missing; otherwise location fixes go to the listener until it is turned off
     * or the map paused.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        stopLocationUpdates();
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
        if (enabled) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            listener.requestPermission();
            return;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            listener.onRequest();
            return;
        }
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }
        listener.onEnableClick(gps);
        locationManager.requestLocationUpdates(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                1000L, 0f, locationListener);
    }

    private void stopLocationUpdates() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
    }

    public void onPause() {
        if (myLocationEnabled) {
            stopLocationUpdates();
        }
        if (tencentMapView != null) {
            tencentMapView.onPause();
        }
    }

    public void onResume() {
        if (tencentMapView != null) {
            tencentMapView.onResume();
        }
        if (myLocationEnabled && listener != null) {
            startLocationUpdates();
        }
    }
}
