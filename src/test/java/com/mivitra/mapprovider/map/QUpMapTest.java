/*
 * Hosts a QUpMap view in a bare activity and records every Listener call in a list that the
 * assertions compare in order. Each test loads the map through load(), which stores the China flag
 * before initialize and requires that "loaded" is the only call so far. The tests then check which
 * map SDK's objects come back and how markers, lines, the camera, location updates and vehicle
 * animation behave.
 */
package com.mivitra.mapprovider.map;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.taxidriver.client.core.model.VehicleMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QUpMapTest {

    /** A plain screen holding a QUpMap with id map, as the app's layouts place it. */
    public static class Host extends FragmentActivity {
        QUpMap map;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            map = new QUpMap(this);
            // The view gets an explicit id, as the layouts give it one, before it becomes the
            // content view.
            map.setId(0x7f0a0001);
            setContentView(map);
        }
    }

    /**
     * Each listener callback appends a tag, so order and count can both be asserted.
     */
    private final List<String> calls = new ArrayList<>();
    private final QUpMap.Listener listener = new QUpMap.Listener() {
        @Override public void onMapLoaded() { calls.add("loaded"); }
        @Override public void onRequest() { calls.add("request"); }
        @Override public void requestPermission() { calls.add("permission"); }
        @Override public void onEnableClick(boolean isGPSProvider) { calls.add("enabled " + isGPSProvider); }
        @Override public void onLocationChanged(Location location) { calls.add("location " + location.getLatitude()); }
    };
    private Host host;

    @Before
    public void open() {
        // setup runs the activity through create, start and resume, so the map view is attached
        // before any test.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private QUpMap load(boolean inChina, boolean isSwitchMap) {
        // Stored before initialize. With isSwitchMap, this flag decides the SDK, as the tests
        // below show.
        LocationDB.getInstance(host).setIsInChina(inChina);
        host.map.initialize(host.getSupportFragmentManager(), listener, isSwitchMap);
        // Idling lets the map's load callback run before the assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded"), calls);
        return host.map;
    }

    @Test
    public void googleMapLoadsAndDrawsMarkersLinesAndCamera() {
        // In China but with switching off, addMarker still returns a Google Maps Marker, as the
        // cast below shows.
        QUpMap map = load(true, false);
        QUpMarker<Object> marker = new QUpMarker.Builder<>().lat(40.71).lon(-74.0).build();
        // addMarker returns the SDK's own marker, which is stored back on the QUpMarker for later
        // use.
        marker.setObject(map.addMarker(marker));
        assertEquals(new LatLng(40.71, -74.0), ((Marker) marker.getObject()).getPosition());

        map.newLatLngZoom(new LatLng(40.75, -73.99), false);
        // target() returns the camera centre set just before.
        assertEquals(new LatLng(40.75, -73.99), map.target());

        Polyline line = (Polyline) map.addPolyline(new PolylineOptions().addAll(
                Arrays.asList(new LatLng(40.71, -74.0), new LatLng(40.75, -73.99))));
        assertEquals(2, line.getPoints().size());
    }

    @Test
    public void tencentMapInChinaWhenSwitchingIsOn() {
        QUpMap map = load(true, true);
        Object marker = map.addMarker(new QUpMarker.Builder<>().lat(31.24).lon(121.49).build());
        // In China with switching on, the returned marker belongs to the alternate SDK's marker
        // class.
        assertTrue(marker instanceof com.tencent.mapsdk.raster.model.Marker);
        map.newLatLngZoom(new LatLng(31.23, 121.47), true);
        assertEquals(new LatLng(31.23, 121.47), map.target());
    }

    @Test
    public void myLocationAsksForPermissionThenReportsFixes() {
        QUpMap map = load(false, true);
        map.setMyLocationEnabled(true);
        // Without the fine-location permission, enabling my-location only asks for it.
        assertEquals("permission", calls.get(1));

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // After the permission is granted and GPS is enabled, the same call reports "enabled true"
        // and then passes on fixes.
        map.setMyLocationEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded", "permission", "enabled true", "location 40.7"), calls);

        map.onPause();
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // After onPause a further fix adds no call, so updates stopped and the count stays at
        // four.
        assertEquals(4, calls.size());
    }

    @Test
    public void vehicleMarkerTurnsAndMovesTheMapMarker() {
        QUpMap map = load(false, false);
        // u and v of 0.5 anchor the marker at its centre.
        QUpMarker<Object> vehicle = new QUpMarker.Builder<>().lat(40.71).lon(-74.0).u(0.5f).v(0.5f).build();
        vehicle.setObject(map.addMarker(vehicle));
        new VehicleMarker(vehicle.getObject()).animate(new LatLng(40.71, -73.99));
        // Three seconds of looper time let the move animation finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Marker marker = (Marker) vehicle.getObject();
        assertEquals(new LatLng(40.71, -73.99), marker.getPosition());
        // Moving east along the same latitude gives a rotation of 90 degrees, within 1.
        assertEquals(90, marker.getRotation(), 1);
    }
}
