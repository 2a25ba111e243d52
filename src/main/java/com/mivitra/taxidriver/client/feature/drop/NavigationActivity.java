/*
 * Shows a map of the driver's bookings, with markers for the vehicle, pickups and destinations,
 * and draws a driving route over them. onCreate reads the tracking-log flag and initializes the
 * map through updateMeterStatus. Once the map loads, showDuplicatedAccount rebuilds the markers
 * and fills originLatLng and destinations. showHardwareLostDialog sends those to the MapProvider
 * direction call, which draws a red polyline and titles the vehicle marker. Location events move
 * the vehicle marker and reroute after more than 1000 metres. The icon and the static timeFactor
 * come back through the socket reply to requestVehicleIcon.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.VehicleMarker;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.DirectionUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NavigationActivity extends DriverActivity {

    /**
     * Intent extra keys written by getIntent and read back in onCreate and showDuplicatedAccount.
     */
    private static final String BOOK_EXTRA = "book";
    private static final String TRACKING_LOG_EXTRA = "trackingLog";

    /**
     * Static, so it is shared by every instance of the activity. A value of -1 means no factor has
     * been received yet. Once set, it scales the route duration for the vehicle marker's title,
     * and receiving the first value triggers a route request.
     */
    private static float timeFactor = -1;
    /**
     * The book string is the booking id that showDuplicatedAccount looks up. With trackingLog
     * true, that one stored booking and its recorded waypoints are shown and live location updates
     * are ignored.
     */
    public static Intent getIntent(Context context, String book, boolean trackingLog) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(BOOK_EXTRA, book);
        intent.putExtra(TRACKING_LOG_EXTRA, trackingLog);
        return intent;
    }

    private QUpMap map;
    /**
     * Holds the route lines as whichever map SDK object addPolyline returned, which is why
     * updateLocale checks two Polyline types.
     */
    private ArrayList<Object> routePolylines;
    /**
     * lastLocation and distanceMoved add up the metres travelled between location fixes, for the
     * 1000 metre reroute check in onUpdateLocation.
     */
    private Location lastLocation = null;
    private double distanceMoved = 0;
    /**
     * Route origin as a "lat,lng" string, and the route waypoints keyed by booking id, so each
     * booking contributes at most one point.
     */
    private String originLatLng = null;
    private boolean resumed, mapLoaded;
    private HashMap<String, String> destinations = new HashMap<>();
    /**
     * Pickup or destination marker per booking id, so a marker can be replaced or removed when
     * that booking changes.
     */
    private HashMap<String, QUpMarker<Object>> destinationMarkers = new HashMap<>();
    /**
     * Created with alpha 0 and made visible only when loadVehicleIcon applies the downloaded icon.
     */
    private QUpMarker<Object> vehicleMarker;
    private boolean trackingMode;
    private MapProvider mapProvider;

    /*
     * get a new/existing MapProvider instance
     * recreated after an auth error resets it
     */
    private MapProvider getStatusLayout() {
        // Built lazily and cached. onAuthError sets the field back to null, so the next call
        // builds a provider with the token map DeviceDB holds at that time.
        if (mapProvider == null) {
            if ("appalpha".equals("appbeta") ||
                    "appalpha".equals("appgamma") ||
                    "appalpha".equals("appdelta") ||
                    "appalpha".equals("appepsilon"))
                mapProvider = new MapProvider(getString(R.string.cryptographicSecret), LocationDB.getInstance(this).isInChina(), DeviceDB.getInstance(this).getServerLocation(), DeviceDB.getInstance(this).getFleetId(), DeviceDB.getInstance(this).getTokenMap(), "android_v3_appalpha", null);
            else
                mapProvider = new MapProvider(LocationDB.getInstance(this).isInChina(), DeviceDB.getInstance(this).getServerLocation(), DeviceDB.getInstance(this).getFleetId(), DeviceDB.getInstance(this).getTokenMap(), "android_v3_appalpha", null);
        }
        return mapProvider;
    }

    /**
     * Asks the server for the vehicle icon and time factor. The reply arrives in onSocketResponse
     * under the action "getIconMapAndFactor" and is handled by loadVehicleIcon.
     */
    private synchronized void requestVehicleIcon(String fleetId) {
        JSONObject jsonObject = ServiceUtils.getJSONGetIconOnMap(fleetId, SqlPersistentStore.getInstance(this).getVehicleType());
        RequestEvent requestEvent = new RequestEvent(jsonObject, "getIconMapAndFactor", this);
        requestEvent.setMode(3);
        callSocket(requestEvent);
    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
    }

    @Override
    protected void onDestroy() {
        // The provider is only released if a route request ever created one.
        if (mapProvider != null)
            mapProvider.clean();
        super.onDestroy();
    }

    @Override
    public void onSocketResponse(String action, AppResponse result) {
        // Failed responses are ignored. A "location" action reinitializes the map, which redraws
        // every marker through updateMeterStatus.
        if (result.isSuccess()) {
            switch (action) {
                case "getIconMapAndFactor":
                    loadVehicleIcon(result.getModel());
                    break;
                case "location":
                    updateMeterStatus();
                    break;
            }
        }
    }

    private void focusOn(LatLng latLng) {
        if (map != null) {
            // Removes the drawn route lines before zooming, so a booking without a route does not
            // keep showing an old one.
            updateLocale();
            map.newLatLngZoom(latLng, false);
        }
    }

    private void updateLocale() {
        if (routePolylines != null) {
            // Removes each stored line from the map, casting it to the type of whichever SDK
            // created it.
            for (Object polyline : routePolylines) {
                if (polyline instanceof Polyline) {
                    ((Polyline) polyline).remove();
                } else if (polyline instanceof com.tencent.mapsdk.raster.model.Polyline) {
                    ((com.tencent.mapsdk.raster.model.Polyline) polyline).remove();
                }
            }
        }
    }

    private void loadVehicleIcon(Object object) {
        try {
            // Expects a JSONObject with "ft" and "iconOnMap". A wrong type or a missing key
            // throws, and the exception is only printed.
            JSONObject jsonObject = (JSONObject) object;

            //update time factor
            if (timeFactor < 0) {
                timeFactor = (float) jsonObject.getDouble("ft");
                showHardwareLostDialog(true);
            }
            timeFactor = (float) jsonObject.getDouble("ft");

            String image = jsonObject.getString("iconOnMap");
            // The icon name from the reply is appended to the image base URL stored in DeviceDB.
            String imgUrl = DeviceDB.getInstance(this).getImageUrl() + image;
            // The Glide load is skipped once the activity is finishing.
            if (!isFinishing()) {
                Glide.with(this)
                        .load(imgUrl)
                        .asBitmap()
                        .transform(new VehicleTransformation(this))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The callback is asynchronous, so the icon goes onto whichever
                                // vehicle marker exists when the download finishes. Setting alpha
                                // 1 reveals the marker that was created invisible.
                                if (vehicleMarker != null) {
                                    try {
                                        vehicleMarker.setIcon(resource);
                                        vehicleMarker.setAlpha(1);
                                        vehicleMarker.showInfoWindow();
                                    } catch (Exception ignored) {}
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        // Recentres on the last location, using the stored fallback from getLastLocation. If both
        // are null, the resulting exception is caught and printed.
        try {
            Location location = getLastLocation();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            map.newLatLngZoom(latLng, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        if (map != null)
            map.onPause();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed gates onUpdateLocation, so location events arriving while the activity is paused
        // are dropped.
        resumed = true;
        if (map != null)
            map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.navigation_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracking log shows a fixed, recorded trip, so the button that recentres on the live
        // location is hidden.
        trackingMode = getIntent().getBooleanExtra(TRACKING_LOG_EXTRA, false);
        if (trackingMode) {
            //hide location button
            setTitle(R.string.track_log);
            findById(R.id.btnLocation).setVisibility(View.GONE);
        }
        map = (QUpMap) findById(R.id.map);
        runAction(new Action0() {
            @Override
            public void call() {
                updateMeterStatus();
            }
        });
    }

    /**
     * (Re)initializes the map. When it has loaded, my-location and rotation are turned off and
     * showDuplicatedAccount draws the markers and starts the route.
     */
    final void updateMeterStatus() {
        // Reset first, so onUpdateLocation ignores fixes until the new map reports it has loaded.
        mapLoaded = false;
        map.initialize(getSupportFragmentManager(), new QUpMap.Listener() {
            @Override
            public void onMapLoaded() {
                mapLoaded = true;
                map.setMyLocationEnabled(false);
                map.setRotateGesturesEnabled(false);
                map.setOnMarkerClickListener();
                showDuplicatedAccount();
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void requestPermission() {
            }

            @Override
            public void onEnableClick(boolean isGPSProvider) {
            }

            @Override
            public void onLocationChanged(Location location) {
            }
        }, SqlPersistentStore.getInstance(this).isSwitchMap());
        // mapLoaded is true here only if onMapLoaded ran before initialize returned.
        if (mapLoaded) {
            showDuplicatedAccount();
        }
    }

    /**
     * Places a small centred ic_track marker at every recorded waypoint of the booking. Nothing is
     * drawn when the list is null or empty.
     */
    private void showTripTrack(String bookingId) {
        //draw trip from waypoint
        List<com.google.maps.model.LatLng> tripLocation = SqlPersistentStore.getInstance(this).getListWayPoints1(bookingId).getTripLocation();
        if (tripLocation != null && !tripLocation.isEmpty()) {
            for (com.google.maps.model.LatLng latLng : tripLocation) {
                QUpMarker marker = new QUpMarker.Builder()
                        .resId(R.drawable.ic_track)
                        .lat(latLng.lat)
                        .lon(latLng.lng)
                        .u(0.5f)
                        .v(0.5f)
                        .build();
                map.addMarker(marker);
            }
        }
    }

    @Subscribe
    public void updateBook(TripEvent event) {
        try {
            if (event.getAction() == 2) {
                BookingLocation bookingLocation = (BookingLocation) event.getObject();
                Book book = SqlPersistentStore.getInstance(this).getBooking(bookingLocation.getBookId());
                if (book.getStatus() == 3) {
                    Location location = getLastLocation();
                    // Makes sure a hidden vehicle marker exists at the last location before the
                    // route title is set on it.
                    if (vehicleMarker == null) {
                        vehicleMarker = new QUpMarker.Builder()
                                .u(0.5f)
                                .v(0.5f)
                                .alpha(0)
                                .lat(location.getLatitude())
                                .lon(location.getLongitude())
                                .build();
                        Object object = map.addMarker(vehicleMarker);
                        vehicleMarker.setObject(object);
                    }
                    // Removes the booking's previous marker so each booking keeps a single one on
                    // the map.
                    QUpMarker<Object> oldMarker = destinationMarkers.get(book.getBookId());
                    if (oldMarker != null) {
                        oldMarker.remove();
                    }
                    LatLng latLng = book.getDestination().getLatLng();
                    QUpMarker marker = new QUpMarker.Builder()
                            .resId(R.drawable.ic_des)
                            .u(0.5f)
                            .v(0.5f)
                            .lat(latLng.latitude)
                            .lon(latLng.longitude)
                            .build();
                    marker.setObject(map.addMarker(marker));
                    destinationMarkers.put(book.getBookId(), marker);
                    // The origin moves to the current location. Only this booking's destination
                    // entry is overwritten; the other bookings' points stay.
                    originLatLng = location.getLatitude() + "," + location.getLongitude();
                    destinations.put(book.getBookId(), book.getDestination().getLatLngString());
                    showHardwareLostDialog(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onUpdateLocation(Location location) {
        // Ignored while paused, before the map has loaded, and in tracking mode. An empty booking
        // list also stops here.
        if (!resumed || !mapLoaded || trackingMode) return;
        List<Book> bookList = SqlPersistentStore.getInstance(this).getBook();
        if (bookList.isEmpty()) return;
        if (vehicleMarker != null) {
            LatLng centerLatLng;
            centerLatLng = map.target();
            // The camera follows only when its centre is within 0.002 degrees of the fix on both
            // axes. With a centre at 10.000, a fix at 10.001 is followed but one at 10.003 is not,
            // so a map the user has panned away stays put.
            if (Math.abs(centerLatLng.latitude - location.getLatitude()) < 0.002 && Math.abs(centerLatLng.longitude - location.getLongitude()) < 0.002) {
                map.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), true);
            }
            animateVehicle(new LatLng(location.getLatitude(), location.getLongitude()));
        } else {
            // On the first fix without a marker, a hidden one is placed and the icon is requested
            // for the first booking's fleet.
            vehicleMarker = new QUpMarker.Builder()
                    .u(0.5f)
                    .v(0.5f)
                    .alpha(0)
                    .lat(location.getLatitude())
                    .lon(location.getLongitude())
                    .build();
            Object object = map.addMarker(vehicleMarker);
            vehicleMarker.setObject(object);
            requestVehicleIcon(bookList.get(0).getFleetId());
        }
        if (lastLocation != null) {
            // Location.distanceTo gives metres. The first fix only sets lastLocation and adds
            // nothing.
            double distance = lastLocation.distanceTo(location);
            distanceMoved += distance;
        }
        lastLocation = location;
        // The sum must exceed 1000. With fixes 250 m apart, the sixth fix reaches 1250 and
        // triggers a reroute, while the fifth sits at exactly 1000 and does not.
        if (distanceMoved > 1000) {
            try {
                distanceMoved = 0;
                // Rebuilds the waypoints from all bookings: status 2 uses the pickup, and status 3
                // uses the destination when one is set. The route is then redrawn without fitting
                // the camera, so the user's zoom is kept.
                destinations.clear();
                originLatLng = location.getLatitude() + "," + location.getLongitude();
                for (Book book : bookList) {
                    if (book.getStatus() == 2) {
                        destinations.put(book.getBookId(), book.getPickup().getLatLngString());
                    } else if (book.getStatus() == 3) {
                        if (book.getDestination() != null)
                            destinations.put(book.getBookId(), book.getDestination().getLatLngString());
                    }
                }
                showHardwareLostDialog(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void animateVehicle(final LatLng newTargetLatLng) {
        // VehicleMarker wraps the SDK marker object held by vehicleMarker and animates it to the
        // new position.
        new VehicleMarker(vehicleMarker.getObject()).animate(newTargetLatLng);
    }

    @Override
    protected Location getLastLocation() {
        Location location = super.getLastLocation();
        // Falls back to the last location stored in LocationDB. The result can still be null.
        if (location == null) {
            location = LocationDB.getInstance(this).getLastKnowLocation();
        }
        return location;
    }

    /**
     * Rebuilds the whole map state from the stored bookings. Any exception is printed and leaves
     * whatever was drawn before it was thrown.
     */
    private void showDuplicatedAccount() {
        try {
            final Location location = getCurrentLocation(this);
            // Removes the old vehicle marker and the old destination markers, and empties the
            // waypoints before they are rebuilt.
            if (vehicleMarker != null) {
                vehicleMarker.remove();
                vehicleMarker = null;
            }
            Observable.fromIterable(destinationMarkers.values()).forEach(marker -> marker.remove());
            destinations.clear();
            List<Book> bookList = new ArrayList<>();

            String bookId = getIntent().getStringExtra(BOOK_EXTRA);
            // In tracking mode only the booking named in the intent is shown; in live mode every
            // stored booking is shown. Either way, the activity finishes when there is nothing to
            // show.
            if (trackingMode) {
                Book book = SqlPersistentStore.getInstance(this).getBooking(bookId);
                if (book != null)
                    bookList.add(book);
                else {
                    finish();
                    return;
                }
            } else {
                bookList = SqlPersistentStore.getInstance(this).getBook();
                if (bookList.isEmpty()) {
                    finish();
                    return;
                }
            }
            // Each booking can reassign vehicleMarker and add one waypoint. All waypoints share
            // the last origin that is set.
            for (Book book : bookList) {
                if (book.getStatus() == 3) {
                    // vehicle at the current location, or at pickup when unknown
                    if (location != null) {
                        vehicleMarker = new QUpMarker.Builder()
                                .u(0.5f)
                                .v(0.5f)
                                .alpha(0)
                                .lat(location.getLatitude())
                                .lon(location.getLongitude())
                                .build();
                        Object object = map.addMarker(vehicleMarker);
                        vehicleMarker.setObject(object);
                    } else {
                        LatLng latLng = book.getPickup().getLatLng();
                        vehicleMarker = new QUpMarker.Builder()
                                .u(0.5f)
                                .v(0.5f)
                                .alpha(0)
                                .lat(latLng.latitude)
                                .lon(latLng.longitude)
                                .build();
                        Object object = map.addMarker(vehicleMarker);
                        vehicleMarker.setObject(object);
                    }
                    // A destination with a non-empty address becomes a marker and a route point
                    // from the vehicle. Without one, the camera just centres on the vehicle.
                    if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
                        LatLng latLng = book.getDestination().getLatLng();
                        QUpMarker<Object> marker = new QUpMarker.Builder()
                                .resId(R.drawable.ic_des)
                                .lat(latLng.latitude)
                                .lon(latLng.longitude)
                                .build();
                        Object object = map.addMarker(marker);
                        marker.setObject(object);
                        destinationMarkers.put(book.getBookId(), marker);
                        originLatLng = vehicleMarker.getLat() + "," + vehicleMarker.getLon();
                        destinations.put(book.getBookId(), book.getDestination().getLatLngString());
                    } else {
                        focusOn(new LatLng(vehicleMarker.getLat(), vehicleMarker.getLon()));
                    }
                } else if (book.getStatus() == 4) {// tracking log only: destination marker, vehicle at pickup
                    // Status 4 is drawn only in tracking mode. The vehicle sits at the pickup and
                    // the route runs from pickup to destination.
                    if (trackingMode) {
                        LatLng latLng = book.getDestination().getLatLng();
                        QUpMarker<Object> marker = new QUpMarker.Builder()
                                .resId(trackingMode ? R.drawable.ic_des : R.drawable.ic_psg)
                                .lat(latLng.latitude)
                                .lon(latLng.longitude)
                                .build();
                        Object object = map.addMarker(marker);
                        marker.setObject(object);
                        destinationMarkers.put(book.getBookId(), marker);

                        latLng = book.getPickup().getLatLng();
                        vehicleMarker = new QUpMarker.Builder()
                                .u(0.5f)
                                .v(0.5f)
                                .alpha(0)
                                .lat(latLng.latitude)
                                .lon(latLng.longitude)
                                .build();
                        Object obj = map.addMarker(vehicleMarker);
                        vehicleMarker.setObject(obj);
                        originLatLng = book.getPickup().getLatLngString();
                        destinations.put(book.getBookId(), book.getDestination().getLatLngString());
                    }
                } else if (book.getStatus() == 5) {// pickup marker only
                    // Shows only the pickup marker and centres on it; no waypoint is added, so
                    // this booking gets no route.
                    LatLng latLng = book.getPickup().getLatLng();
                    QUpMarker<Object> marker1 = new QUpMarker.Builder()
                            .resId(R.drawable.ic_psg)
                            .lat(latLng.latitude)
                            .lon(latLng.longitude)
                            .build();
                    Object object = map.addMarker(marker1);
                    marker1.setObject(object);
                    destinationMarkers.put(book.getBookId(), marker1);
                    focusOn(latLng);
                } else {// pickup marker and route from the current location
                    // For any other status, the pickup marker, the vehicle and a route to the
                    // pickup are drawn only when the current location is known.
                    if (location != null) {
                        LatLng latLng = book.getPickup().getLatLng();
                        QUpMarker<Object> marker = new QUpMarker.Builder()
                                .resId(R.drawable.ic_psg)
                                .lat(latLng.latitude)
                                .lon(latLng.longitude)
                                .build();
                        Object object = map.addMarker(marker);
                        marker.setObject(object);
                        destinationMarkers.put(book.getBookId(), marker);

                        vehicleMarker = new QUpMarker.Builder()
                                .u(0.5f)
                                .v(0.5f)
                                .alpha(0)
                                .lat(location.getLatitude())
                                .lon(location.getLongitude())
                                .build();
                        Object obj = map.addMarker(vehicleMarker);
                        vehicleMarker.setObject(obj);
                        originLatLng = location.getLatitude() + "," + location.getLongitude();
                        destinations.put(book.getBookId(), book.getPickup().getLatLngString());
                    }
                }
            }
            if (trackingMode)
                showTripTrack(bookId);
            // bookList is non-empty here, because both branches above finish on an empty list. The
            // icon request uses the first booking's fleet.
            requestVehicleIcon(bookList.get(0).getFleetId());
            // If the factor is already known, the route is requested now. Otherwise the first icon
            // reply triggers the request.
            if (timeFactor >= 0) {
                showHardwareLostDialog(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showHardwareLostDialog(final boolean fitMap) {
        // Does nothing without an origin or at least one waypoint. Waypoints are sent in the
        // HashMap's iteration order.
        if (originLatLng == null || destinations.isEmpty()) return;
        try {
            getStatusLayout().direction(originLatLng, destinations.values().toArray(new String[destinations.values().size()]), false, new MapProviderCallBack() {
                @Override
                public void onResponse(MapProviderResponse responseData) {
                    DirectionResponse directionResponse = (DirectionResponse) responseData;
                    long duration = directionResponse.getDuration();
                    // This local list shadows the field of the same name. It holds the decoded
                    // points of the overview polyline.
                    List<LatLng> destinations = new ArrayList<>();
                    destinations.addAll(DirectionUtils.decodePolyLineDirection(directionResponse.getOverview_polyline()));
                    //update info window
                    if (timeFactor >= 0) {
                        vehicleMarker.setTitle(DateUtils.getMin((long) (duration * timeFactor), 0, NavigationActivity.this));
                        vehicleMarker.showInfoWindow();
                    }
                    // The first response creates the list. Later ones remove the previous lines
                    // from the map before the new line is added.
                    if (routePolylines == null) {
                        routePolylines = new ArrayList<>();
                    } else {
                        updateLocale();
                    }
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.addAll(destinations);
                    lineOptions.color(Color.parseColor("#ff3a34"));
                    lineOptions.width(5);
                    Object roadOverlay = map.addPolyline(lineOptions);
                    routePolylines.add(roadOverlay);
                    if (fitMap) {
                        //fit bounds
                        LatLngBounds bounds = directionResponse.getBounds();
                        // Without bounds from the response, the first, middle and last decoded
                        // points are used. With 9 points, that is indices 0, 4 and 8.
                        if (bounds == null) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(destinations.get(0));
                            builder.include(destinations.get(destinations.size() / 2));
                            builder.include(destinations.get(destinations.size() - 1));
                            bounds = builder.build();
                        }
                        try {
                            // The IllegalStateException is ignored, so a map that cannot apply
                            // bounds yet simply keeps its camera.
                            map.newLatLngBounds(bounds);
                        } catch (IllegalStateException ignored) {}
                    }
                }

                @Override
                public void onFailure(String error) {
                    Messages.showToast(NavigationActivity.this, getString(R.string.server_unavailable) + " Error Code: " + error, false);
                }

                @Override
                public void onAuthError() {
                    // Drops the cached provider so the next request builds a new one, calls
                    // getMapToken, and tells the user with a 401 message.
                    mapProvider = null;
                    getMapToken();
                    Messages.showToast(NavigationActivity.this, getString(R.string.error_connection) + "401", false);
                }

                @Override
                public void onNetworkError() {
                    Messages.showToast(NavigationActivity.this, R.string.error_connection, false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
