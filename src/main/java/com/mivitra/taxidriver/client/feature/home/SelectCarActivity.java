/*
 * Shows the driver's own position on a map and offers a button that leads to car setup. When it is
 * started with from=1, it first marks the driver off duty locally and sends a "bookOff" socket
 * request, and a successful socket reply repeats that local update. After the map reports that it
 * has loaded, the last known location centres the map and places a driver marker. Later Otto
 * location events move that marker with a one-second linear animation, and the evaluator used
 * depends on which marker type the map returned.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;

import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.squareup.otto.Subscribe;

public class SelectCarActivity extends DriverActivity {

    private static final String fromExtra = "from";
    private QUpMap map;
    private QUpMarker<Object> driverMarker;
    /**
     * Holds the animation that is currently moving the marker, so a newer fix can cancel one that
     * is still running before it starts its own.
     */
    private AnimatorSet markerAnimator;
    /**
     * Only the map's onMapLoaded callback sets this to true; updateStatusViews and
     * updateCurrentLocation check it and do nothing while it is false.
     */
    private boolean mapLoaded;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance in the task.
     * Passing from=1 triggers the book-off steps in onCreate; any other value, or a missing extra
     * (read as -1), skips them.
     */
    public static Intent getIntent(Context context, int from){
        Intent intent = new Intent(context , SelectCarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(fromExtra,from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
            int from = intent.getIntExtra(fromExtra, -1);
            if (from == 1){
                // Status 2 and leaving the queue are written locally before the server answers.
                // The marker drawn later therefore uses the ic_driver_un icon, which applies to
                // any status other than 1.
                SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                SqlPersistentStore.getInstance(this).setJoinQueue(false);
                Messages.showMessage(this, R.string.car_type_do_not_setup);
                RequestEvent requestEvent = new RequestEvent("bookOff", this);
                callSocket(requestEvent);
            }
        }

        // The map must be assigned here, before getStatusLayout runs, because that method calls
        // map.initialize.
        map = (QUpMap) findById(R.id.map);
        runAction(this::getStatusLayout);
    }

    @OnClick(R.id.btnSelectCar)
    void onSelectCarClick() {
        startActivity(PlateNumberActivity.getIntent(this, 1));
    }

    final void getStatusLayout() {
        // Reset to false so that fixes arriving during a re-initialisation are dropped until the
        // new onMapLoaded call.
        mapLoaded = false;
        QUpMap.Listener listener = new QUpMap.Listener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onEnableClick(boolean isEnabled) {
            }

            @Override
            public void onMapLoaded() {
                // The flag is set before updateStatusViews is called, because that method would
                // otherwise skip drawing the marker.
                mapLoaded = true;
                map.setOnMarkerClickListener();
                updateStatusViews();
            }

            @Override
            public void requestPermission() {

            }

            @Override
            public void onLocationChanged(Location location) {

            }
        };
        // The stored isSwitchMap preference is passed to initialize. Map events then come back
        // through the listener above, and only onMapLoaded acts on them.
        boolean isSwitchMap = SqlPersistentStore.getInstance(this).isSwitchMap();
        map.initialize(SelectCarActivity.this.getSupportFragmentManager(), listener, isSwitchMap);
    }


    /**
     * Reads the last known location and does nothing if there is none or if the map has not
     * loaded. It is called after the map loads, from the location button, and after a successful
     * "location" socket reply.
     */
    void updateStatusViews() {
        Location location = getLastLocation(this);
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (mapLoaded) {
                updateDriverPosition(latLng);
            }
        }
    }

    /**
     * Recentres the camera (passing false to newLatLngZoom), then either moves the existing marker
     * or creates it. The icon is chosen only at creation: ic_driver when the stored status is 1,
     * ic_driver_un otherwise. A later status change does not alter an existing marker's icon.
     */
    private void updateDriverPosition(LatLng driverLatLng) {
        map.newLatLngZoom(driverLatLng, false);
        if (driverMarker != null) {
            driverMarker.setPosition(driverLatLng.latitude, driverLatLng.longitude);
        } else {
            int resId = R.drawable.ic_driver;
            if (SqlPersistentStore.getInstance(this).getStatusDriver() != 1) {
                resId = R.drawable.ic_driver_un;
            }
            driverMarker = new QUpMarker.Builder<>()
                    .resId(resId)
                    .lat(driverLatLng.latitude)
                    .lon(driverLatLng.longitude)
                    .build();
            // The map object returned by addMarker is stored on the marker, and animateMarker
            // later animates that object's position.
            Object object = map.addMarker(driverMarker);
            driverMarker.setObject(object);
        }
    }

    @Override
    public void onStop() {
        if (map != null) map.onPause();
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (map != null) map.onResume();
    }


    /**
     * Otto subscriber for location fixes. Fixes that arrive before the map has loaded are ignored.
     * It creates the marker on the first fix after that. Any exception,
     * including one from a null location, is printed and dropped.
     */
    @Subscribe
    public void updateCurrentLocation(Location location) {
        try {
            if (!mapLoaded) return;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Creates the marker with the same icon rule as updateDriverPosition if no earlier
            // path has created it.
            if (driverMarker == null) {
                int resId = R.drawable.ic_driver;
                if (SqlPersistentStore.getInstance(this).getStatusDriver() != 1) {
                    resId = R.drawable.ic_driver_un;
                }
                driverMarker = new QUpMarker.Builder<>()
                        .resId(resId)
                        .lat(latLng.latitude)
                        .lon(latLng.longitude)
                        .build();
                Object object = map.addMarker(driverMarker);
                driverMarker.setObject(object);
            }
            // The camera follows only while it is still near the driver, meaning both coordinates
            // are within 0.002 degrees of the current target. For example, a target latitude of
            // 10.000 and a fix at 10.0015 recentres the camera (passing true), while a fix at
            // 10.003 leaves the camera as it is.
            LatLng target = map.target();

            if (Math.abs(target.latitude - latLng.latitude) < 0.002 &&
                    Math.abs(target.longitude - latLng.longitude) < 0.002) {
                map.newLatLngZoom(latLng, true);
            }

            // Animates from the marker object's current position to the new fix.
            animateMarker(driverMarker.getObject(), location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blends each coordinate linearly: with fraction 0.25, a latitude going from 10 to 12 gives
     * (12-10)*0.25+10 = 10.5.
     */
    private LatLng interpolateLatLng(float fraction, LatLng a, LatLng b) {
        // function to calculate the in-between values of latitude/longitude
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        double lng = (b.longitude - a.longitude) * fraction + a.longitude;
        return new LatLng(lat, lng);
    }

    /**
     * Applies the same linear blend to the com.tencent raster LatLng type.
     */
    private com.tencent.mapsdk.raster.model.LatLng interpolateLatLng(float fraction, com.tencent.mapsdk.raster.model.LatLng a, com.tencent.mapsdk.raster.model.LatLng b) {
        // function to calculate the in-between values of latitude/longitude
        double lat = (b.getLatitude() - a.getLatitude()) * fraction + a.getLatitude();
        double lng = (b.getLongitude() - a.getLongitude()) * fraction + a.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(lat, lng);
    }

    /**
     * The class of the marker object picks the evaluator: a Google Maps Marker gets the LatLng
     * evaluator, and any other object gets the raster LatLng one. Only an end value is given, so
     * ObjectAnimator reads the start value through getPosition when the animation starts and
     * applies each step through setPosition.
     */
    public void animateMarker(final Object object, final double latitude, final double longitude) {
        ObjectAnimator animator;
        if (object instanceof Marker) {
            final LatLng latLng = new LatLng(latitude, longitude);
            animator = ObjectAnimator.ofObject(object, "position", updateMeterStatus(), latLng);
        } else {
            final com.tencent.mapsdk.raster.model.LatLng latLng = new com.tencent.mapsdk.raster.model.LatLng(latitude, longitude);
            animator = ObjectAnimator.ofObject(object, "position", updateLocale(), latLng);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator);

        // The previous animation is cancelled first so that two animators do not drive the same
        // marker. The new one then starts from wherever the cancelled one stopped.
        if (markerAnimator != null && markerAnimator.isRunning())
            markerAnimator.cancel();

        markerAnimator = animatorSet;
        markerAnimator.start();
    }

    /**
     * Evaluator for the Google Maps LatLng type, which hands each frame to the matching
     * interpolateLatLng overload.
     */
    private TypeEvaluator<LatLng> updateMeterStatus() {
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    /**
     * Evaluator for the raster LatLng type, used for any marker object that is not a Google Maps
     * Marker.
     */
    private TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> updateLocale() {
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        // Failed responses and unlisted events are ignored. A successful "bookOff" reply writes
        // the same status 2 and queue flag that onCreate already wrote.
        if (response.isSuccess()) {
            switch (event) {
                case "location":
                    updateStatusViews();
                    break;
                case "bookOff":
                    SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                    SqlPersistentStore.getInstance(this).setJoinQueue(false);
                    break;
            }
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        updateStatusViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
