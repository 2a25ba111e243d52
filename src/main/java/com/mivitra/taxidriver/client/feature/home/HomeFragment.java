/*
 * onViewCreated sets up the duty switch, hands performAction to the base class and starts the
 * banners. performAction starts the map, and the driver's marker appears once the map reports it
 * has loaded. Each action sends a RequestEvent named by an event string, such as "bookIn" or
 * "joinQueue". onSocketResponse switches on that same string, writes the result to
 * SqlPersistentStore, and then redraws from the store through updateStatusViews. While the driver
 * is in a queue, a Runnable on the main-thread handler asks for the position every 30 seconds. Bus
 * events for the operation, plate, config and location trigger the same redraws.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.AdsBanner;
import com.mivitra.taxidriver.client.core.model.Banner;
import com.mivitra.taxidriver.client.core.model.QueueModel;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.home.event.ChangeConfigEvent;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen of a driver with no job: the map with the driver's position, the car and plate in
 * use, going on and off duty (the switch in the action bar), standing in a queue (its position
 * and the time spent in it), starting a street-hail trip, and the ads banner.
 * Driver status 1 is on duty, 2 off duty.
 */
public class HomeFragment extends DriverFragment {

    /**
     * How often the queue position is asked again while the driver stands in a queue.
     */
    private static final long POSITION_REFRESH_MS = 30000L;

    @BindView(R.id.tvCarTypeHome) TextView tvCarTypeHome;
    @BindView(R.id.tvPlateNumberHome) TextView tvPlateNumberHome;
    @BindView(R.id.btnSelectCar) Button btnSelectCar;
    @BindView(R.id.llGoneInHome) LinearLayout llGoneInHome;
    @BindView(R.id.tvPosition) TextView tvPosition;
    @BindView(R.id.btnStandQueue) Button btnStandQueue;
    @BindView(R.id.btnHailing) ImageButton btnHailing;
    @BindView(R.id.llDuration) LinearLayout llDuration;
    @BindView(R.id.tvDuration) Chronometer tvDuration;
    @BindView(R.id.llQueue) LinearLayout llQueue;
    @BindView(R.id.viewHeadingHome) View viewHeadingHome;

    /**
     * The ActionBar may be absent; without it there is no duty switch and no bar colouring.
     */
    @Inject
    ActionBar actionBar;

    private QUpMap map;
    private QUpMarker<Object> driverMarker;
    private AnimatorSet markerAnimator;
    /**
     * This is false from each map initialize until onMapLoaded. Marker and camera calls wait on
     * it.
     */
    private boolean mapLoaded;
    private TextView tvDutyStatus;
    private LoadImageAds loadImageAds;
    /**
     * This handler drives the queue polling; onDestroyView removes everything posted to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The Runnable is one fixed instance, so removeCallbacks finds the copy that was posted.
     */
    private final Runnable pendingTask = this::runPendingTask;
    /**
     * The queue asked for in joinQueue; it is stored once the server accepts.
     */
    private String pendingQueueId;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.menuMyJob);
        // The car chooser is SelectCarActivity's; home only shows the car in use.
        llGoneInHome.setVisibility(View.GONE);
        map = (QUpMap) view.findViewById(R.id.map);
        // On every tick, the chronometer's current base is written to the store.
        tvDuration.setOnChronometerTickListener(chronometer -> {
            Activity activity = getActivity();
            if (activity != null) {
                SqlPersistentStore.getInstance(activity).addTime(chronometer.getBase());
            }
        });
        setupDutySwitch();
        subscribeAction(this::performAction);
        loadBanners((ImageView) view.findViewById(R.id.imvAdsBanner));
    }

    /**
     * Puts the on/off duty switch into the action bar; a tap books in, or books off after a
     * confirmation.
     */
    private void setupDutySwitch() {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.home_duty_status);
        // The custom view is removed again in onDestroyView.
        tvDutyStatus = (TextView) actionBar.getCustomView().findViewById(R.id.tvDutyStatus);
        tvDutyStatus.setOnClickListener(v -> {
            if (isOnDuty()) {
                // Booking off takes effect only after the driver confirms; the "bookOff" reply
                // then updates the store.
                Messages.showMessageConfirm(getActivity(), R.string.home_confirm_book_off, () -> sendRequest(new RequestEvent("bookOff", this)));
            } else {
                sendRequest(new RequestEvent("bookIn", this));
            }
        });
    }

    /**
     * Runs once the view is up: starts the map and shows the stored state.
     */
    void performAction() {
        // Nothing happens while state is 5, which runPendingTask checks as well.
        if (map == null || getActivity() == null || state == 5) {
            return;
        }
        // The flag is reset before initialize so that marker calls wait for the new map to load.
        mapLoaded = false;
        map.initialize(getChildFragmentManager(), new QUpMap.Listener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onEnableClick(boolean isEnabled) {
            }

            @Override
            public void onMapLoaded() {
                mapLoaded = true;
                map.setOnMarkerClickListener();
                showDriverPosition();
            }

            @Override
            public void requestPermission() {
            }

            @Override
            public void onLocationChanged(Location location) {
            }
        }, SqlPersistentStore.getInstance(getActivity()).isSwitchMap());
        // The status views are drawn at once, without waiting for the map.
        updateStatusViews();
    }

    final boolean isOnDuty() {
        // The driver is on duty only when the stored status is 1. With no activity, this is false.
        return getActivity() != null && SqlPersistentStore.getInstance(getActivity()).getStatusDriver() == 1;
    }

    /**
     * Shows the stored status: car and plate, the duty switch and the colour of the bar, the
     * queue panel (only on duty, when the fleet lets drivers stand in queues) and the hailing
     * button (only on duty, when the car type allows street hails).
     */
    void updateStatusViews() {
        Activity activity = getActivity();
        // Returns when there is no activity or the bound views are not there.
        if (activity == null || tvCarTypeHome == null) {
            return;
        }
        SqlPersistentStore store = SqlPersistentStore.getInstance(activity);
        Vehicle vehicle = store.getVehicle();
        // With no vehicle stored, both texts are cleared.
        tvCarTypeHome.setText(vehicle != null ? vehicle.getType() : null);
        tvPlateNumberHome.setText(vehicle != null ? vehicle.getPlateNumber() : null);

        boolean onDuty = isOnDuty();
        // Green when on duty and red when off duty; the same colour goes to the heading view and
        // the action bar.
        int color = getColorOf(onDuty ? R.color.green : R.color.red);
        viewHeadingHome.setBackgroundColor(color);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        if (tvDutyStatus != null) {
            tvDutyStatus.setText(onDuty ? R.string.home_on_duty : R.string.home_off_duty);
        }

        btnHailing.setVisibility(onDuty && store.getCarHailing() ? View.VISIBLE : View.GONE);

        // Hiding the queue panel also stops the clock and the position polling.
        if (onDuty && store.getStandInQueue()) {
            llQueue.setVisibility(View.VISIBLE);
            updateQueueViews();
        } else {
            llQueue.setVisibility(View.GONE);
            stopQueueClock();
        }
    }

    private void updateQueueViews() {
        SqlPersistentStore store = SqlPersistentStore.getInstance(getActivity());
        if (store.isJoinedQueue()) {
            String position = store.getPosition();
            // An empty stored position is shown as "-".
            tvPosition.setText(getString(R.string.home_position, TextUtils.isEmpty(position) ? "-" : position));
            btnStandQueue.setText(R.string.home_leave_queue);
            llDuration.setVisibility(View.VISIBLE);
            // The base is set so that the chronometer starts at the stored time. For example, a
            // getTime of 90000 ms shows 01:30.
            tvDuration.setBase(SystemClock.elapsedRealtime() - store.getTime());
            tvDuration.start();
            // Removing before posting keeps just one pending poll, however often this view is
            // refreshed.
            handler.removeCallbacks(pendingTask);
            handler.postDelayed(pendingTask, POSITION_REFRESH_MS);
        } else {
            tvPosition.setText(R.string.home_not_in_queue);
            btnStandQueue.setText(R.string.home_join_queue);
            stopQueueClock();
        }
    }

    private void stopQueueClock() {
        llDuration.setVisibility(View.GONE);
        tvDuration.stop();
        handler.removeCallbacks(pendingTask);
    }

    /**
     * Asks the server for the driver's place in the queue, then again every POSITION_REFRESH_MS
     * while the driver stays in it.
     */
    void runPendingTask() {
        Activity activity = getActivity();
        // Polling stops by itself once the store no longer says joined.
        if (activity == null || state == 5 || !SqlPersistentStore.getInstance(activity).isJoinedQueue()) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("queueId", SqlPersistentStore.getInstance(activity).getQueueId());
            sendRequest(new RequestEvent(params, "getPosition", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The task reposts itself. A "getPosition" reply runs updateQueueViews, which removes and
        // reposts it, so the next poll counts from that reply.
        handler.postDelayed(pendingTask, POSITION_REFRESH_MS);
    }

    @OnClick(R.id.btnStandQueue)
    void onStandQueueClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // If already in a queue, a tap asks to leave. Otherwise it fetches the queues near the
        // driver.
        if (SqlPersistentStore.getInstance(activity).isJoinedQueue()) {
            Messages.showMessageConfirm(activity, R.string.home_confirm_leave_queue, this::onMessageConfirm);
            return;
        }
        // The queue list needs the driver's last known location.
        Location location = getLastLocation();
        if (location == null) {
            Messages.showToast(activity, R.string.home_no_location, false);
            return;
        }
        String fleetId = DeviceDB.getInstance(activity).getFleetId();
        // The "getListQueue" reply is turned into QueueModels and passed to showQueues.
        sendRequest(new RequestEvent(ServiceUtils.getJSONGetListQueue(fleetId, location.getLatitude(), location.getLongitude()), "getListQueue", this));
    }

    /**
     * The driver confirmed leaving the queue.
     */
    void onMessageConfirm() {
        Activity activity = getActivity();
        if (activity != null) {
            String queueId = SqlPersistentStore.getInstance(activity).getQueueId();
            // The stored queue state is cleared only when the "leaveQueue" reply has returnCode
            // 200.
            sendRequest(new RequestEvent(ServiceUtils.getJSONGetLeaveQueue(queueId), "leaveQueue", this));
        }
    }

    /**
     * Lets the driver pick one of the queues near them; the first one is picked at the start.
     */
    private void showQueues(List<QueueModel> queues) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (queues == null || queues.isEmpty()) {
            Messages.showMessage(activity, R.string.home_no_queue);
            return;
        }
        // A one-element array lets the choice lambda change the selection, since a captured local
        // must be effectively final.
        final int[] selected = {0};
        ListQueueAdapter adapter = new ListQueueAdapter(activity, queues);
        AlertDialog.Builder builder = Messages.getBuilder(activity)
                .setTitle(R.string.home_select_queue)
                .setSingleChoiceItems(adapter, selected[0], (dialog, which) -> {
                    selected[0] = which;
                    adapter.setSelectedIndex(which);
                })
                .setPositiveButton(R.string.home_join, (dialog, which) -> joinQueue(adapter.getItem(selected[0])))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void joinQueue(QueueModel queue) {
        Location location = getLastLocation();
        if (queue == null || location == null) {
            return;
        }
        // The id is kept until the "joinQueue" reply, which stores it. A second join sent before
        // that reply overwrites it.
        pendingQueueId = queue.get_id();
        sendRequest(new RequestEvent(ServiceUtils.getJSONGetJoinQueue(pendingQueueId, location.getLatitude(), location.getLongitude()), "joinQueue", this));
    }

    @OnClick(R.id.btnHailing)
    void onHailingClick() {
        processHailingCab(true);
    }

    /**
     * Starts a trip for a passenger met in the street. With ask set the driver confirms first;
     * without it (e.g. when the meter started the trip) the request goes at once.
     */
    public void processHailingCab(boolean ask) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // An off-duty driver is refused before any request is sent.
        if (!isOnDuty()) {
            Messages.showMessage(activity, R.string.driver_is_book_off);
            return;
        }
        if (ask) {
            // After confirmation the method runs again with ask false, which skips this step.
            Messages.showMessageConfirm(activity, R.string.home_confirm_hailing, () -> processHailingCab(false));
            return;
        }
        Location location = getLastLocation();
        if (location == null) {
            Messages.showToast(activity, R.string.home_no_location, false);
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("lat", location.getLatitude());
            params.put("lon", location.getLongitude());
            params.put("vehicleType", SqlPersistentStore.getInstance(activity).getVehicleTypeOperation());
            // The progress stays up until the "cabHailing" reply, or until any unsuccessful reply
            // closes it.
            Messages.showProgress(activity);
            sendRequest(new RequestEvent(params, "cabHailing", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        showDriverPosition();
    }

    /**
     * Acknowledged a refused book-in: the screen shows the stored state again, and a driver whose
     * car is no longer set up is sent to choose one.
     */
    void onMessageAcknowledge() {
        updateStatusViews();
        checkCarSetUp();
    }

    private void checkCarSetUp() {
        Activity activity = getActivity();
        // An empty stored plate number sends the driver to SelectCarActivity.
        if (activity != null && TextUtils.isEmpty(SqlPersistentStore.getInstance(activity).getPlateNumber())) {
            startActivity(SelectCarActivity.getIntent(activity, 1));
        }
    }

    @Override
    protected void onSocketResponse(String event, AppResponse response) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Any unsuccessful reply just closes the open message or progress, whatever its event.
        if (!response.isSuccess()) {
            Messages.closeMessage();
            return;
        }
        SqlPersistentStore store = SqlPersistentStore.getInstance(activity);
        Object model = response.getModel();
        switch (event) {
            case "bookIn":
                // Book-in counts as accepted only when the model's text is "1". Otherwise the
                // refusal message leads to onMessageAcknowledge.
                if (model != null && "1".equals(model.toString())) {
                    store.updateStatusDriver(1);
                    updateStatusViews();
                } else {
                    Messages.showMessage(activity, R.string.home_book_in_refused, this::onMessageAcknowledge);
                }
                break;
            case "bookOff":
                // Booking off stores status 2 and clears the queue operation too.
                store.updateStatusDriver(2);
                store.updateOperation(false, null, null);
                updateStatusViews();
                break;
            case "getListQueue":
                // The queues are under "response". If that is missing, the list is null and
                // showQueues shows the no-queue message.
                JSONArray list = model instanceof JSONObject ? ((JSONObject) model).optJSONArray("response") : null;
                List<QueueModel> queues = list == null ? null
                        : new Gson().fromJson(list.toString(), new TypeToken<List<QueueModel>>() {}.getType());
                showQueues(queues);
                break;
            case "joinQueue":
                // On code 200 the queue id and position are stored, and the clock starts from now
                // and is saved.
                if (getCode(model) == 200) {
                    store.updateOperation(true, pendingQueueId, getPosition(model));
                    tvDuration.setBase(SystemClock.elapsedRealtime());
                    store.addTime(tvDuration.getBase());
                    updateStatusViews();
                } else {
                    Messages.showMessage(activity, R.string.home_join_refused);
                }
                break;
            case "leaveQueue":
                if (getCode(model) == 200) {
                    store.updateOperation(false, null, null);
                    updateStatusViews();
                }
                break;
            case "getPosition":
                // The position is applied only while still joined, so a late reply after leaving
                // does not bring the panel back.
                if (getCode(model) == 200 && store.isJoinedQueue()) {
                    store.addPosition(getPosition(model));
                    updateQueueViews();
                }
                break;
            case "cabHailing":
                Messages.closeMessage();
                handleHailing(model);
                break;
            case "getBannerAds":
                // The banners are stored first, because showBanners reads them back from the
                // store.
                AdsBanner adsBanner = AdsBanner.get(model);
                store.addBanners(adsBanner);
                showBanners();
                break;
            default:
                break;
        }
    }

    /**
     * The reply carries the new booking under "book"; it becomes the current job.
     */
    private void handleHailing(Object model) {
        Activity activity = getActivity();
        // Hailing succeeds on returnCode 1, unlike the queue calls, which use 200. A reply that is
        // not a JSONObject gives -1, so the cast is never reached.
        if (getCode(model) != 1 || !((JSONObject) model).has("book")) {
            Messages.showMessage(activity, R.string.home_hailing_refused);
            return;
        }
        try {
            Book book = Book.get(((JSONObject) model).get("book"));
            SqlPersistentStore store = SqlPersistentStore.getInstance(activity);
            store.addBook(book);
            // Once a job exists, the queue operation is cleared.
            store.updateOperation(false, null, null);
            postEvent(new FragmentEvent(1, book));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "returnCode" of a JSON reply (200 for the queue calls), or -1 when the reply has none.
     */
    static int getCode(Object model) {
        if (model instanceof JSONObject) {
            // Returns -1 both when "returnCode" is missing and when the model is not a JSONObject.
            return ((JSONObject) model).optInt("returnCode", -1);
        }
        return -1;
    }

    static String getPosition(Object model) {
        if (model instanceof JSONObject) {
            // Returns null when "position" is missing.
            return ((JSONObject) model).optString("position", null);
        }
        return null;
    }

    @Subscribe
    public void onOperationChanged(Operation operation) {
        updateStatusViews();
    }

    @Subscribe
    public void onPlateNumberChanged(PlateNumber plateNumber) {
        updateStatusViews();
    }

    /**
     * Fleet settings, vehicle types or the queue changed on the server side.
     */
    @Subscribe
    public void onConfigChanged(ChangeConfigEvent event) {
        updateStatusViews();
        checkCarSetUp();
    }

    /* Map */

    void showDriverPosition() {
        Location location = getLastLocation();
        // Needs both a location fix and a loaded map; otherwise nothing moves.
        if (location != null && mapLoaded) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            map.newLatLngZoom(latLng, false);
            if (driverMarker != null) {
                driverMarker.setPosition(latLng.latitude, latLng.longitude);
            } else {
                addDriverMarker(latLng);
            }
        }
    }

    private void addDriverMarker(LatLng latLng) {
        // The icon is picked from the duty status when the marker is created.
        int resId = isOnDuty() ? R.drawable.ic_driver : R.drawable.ic_driver_un;
        driverMarker = new QUpMarker.Builder<>()
                .resId(resId)
                .lat(latLng.latitude)
                .lon(latLng.longitude)
                .build();
        // addMarker returns the map SDK's own marker object, which is stored on the QUpMarker and
        // later animated.
        Object object = map.addMarker(driverMarker);
        driverMarker.setObject(object);
    }

    /**
     * Location fixes move the driver's marker; the camera follows only while it is still near
     * the driver.
     */
    @Subscribe
    public void updateCurrentLocation(Location location) {
        if (!mapLoaded || location == null) {
            return;
        }
        try {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (driverMarker == null) {
                addDriverMarker(latLng);
            }
            LatLng target = map.target();
            // The camera follows only while it is within 0.002 degrees of the fix, about 220 m in
            // latitude. A map panned away is left where it is.
            if (Math.abs(target.latitude - latLng.latitude) < 0.002 &&
                    Math.abs(target.longitude - latLng.longitude) < 0.002) {
                map.newLatLngZoom(latLng, true);
            }
            animateMarker(driverMarker.getObject(), location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear interpolation. For example, a fraction of 0.5 between latitudes 10.000 and 10.002
     * gives 10.001.
     */
    private LatLng interpolateLatLng(float fraction, LatLng a, LatLng b) {
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        double lng = (b.longitude - a.longitude) * fraction + a.longitude;
        return new LatLng(lat, lng);
    }

    /**
     * The same interpolation, for Tencent map coordinates.
     */
    private com.tencent.mapsdk.raster.model.LatLng interpolateLatLng(float fraction, com.tencent.mapsdk.raster.model.LatLng a, com.tencent.mapsdk.raster.model.LatLng b) {
        double lat = (b.getLatitude() - a.getLatitude()) * fraction + a.getLatitude();
        double lng = (b.getLongitude() - a.getLongitude()) * fraction + a.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(lat, lng);
    }

    /**
     * Moves the marker to the fix over one second; a Google marker takes Google positions, any
     * other marker Tencent ones.
     */
    private void animateMarker(final Object object, final double latitude, final double longitude) {
        ObjectAnimator animator;
        if (object instanceof Marker) {
            TypeEvaluator<LatLng> evaluator = (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
            // With only an end value given, ObjectAnimator reads the start from the marker's
            // getPosition and calls setPosition on each frame.
            animator = ObjectAnimator.ofObject(object, "position", evaluator, new LatLng(latitude, longitude));
        } else {
            TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> evaluator = (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
            animator = ObjectAnimator.ofObject(object, "position", evaluator, new com.tencent.mapsdk.raster.model.LatLng(latitude, longitude));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator);
        // A running move is cancelled, so the new one starts from wherever the marker stopped.
        if (markerAnimator != null && markerAnimator.isRunning()) {
            markerAnimator.cancel();
        }
        markerAnimator = animatorSet;
        markerAnimator.start();
    }

    /* Ads */

    /**
     * Shows the stored banners at once and asks the server for the current ones.
     */
    private void loadBanners(ImageView bannerView) {
        if (bannerView == null) {
            return;
        }
        // The banner loader gets the fleet's image URL from DeviceDB.
        loadImageAds = new LoadImageAds(bannerView, DeviceDB.getInstance(getActivity()).getImageUrl());
        // Stored banners show before the "getBannerAds" reply comes in.
        showBanners();
        try {
            JSONObject params = new JSONObject();
            params.put("fleetId", DeviceDB.getInstance(getActivity()).getFleetId());
            sendRequest(new RequestEvent(params, "getBannerAds", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showBanners() {
        if (loadImageAds != null && getActivity() != null) {
            loadImageAds.start(SqlPersistentStore.getInstance(getActivity()).getBanners());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) map.onResume();
    }

    @Override
    public void onStop() {
        if (map != null) map.onPause();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clearing the handler stops the queue polling so it cannot touch views that are gone.
        handler.removeCallbacksAndMessages(null);
        if (loadImageAds != null) {
            loadImageAds.stop();
        }
        if (markerAnimator != null) {
            markerAnimator.cancel();
        }
        if (tvDuration != null) {
            tvDuration.stop();
        }
        if (actionBar != null) {
            // Removing the custom view takes the duty switch out of the shared action bar.
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView(null);
        }
        super.onDestroyView();
    }

    /**
     * Shows the banners one after another in one image view, each for ROTATE_SECONDS, loaded
     * with Glide from the server's image URL. With no banners the view is hidden; an image that
     * cannot be loaded leaves the view empty until the next one.
     */
    static class LoadImageAds {
        private static final long ROTATE_SECONDS = 8;

        private final ImageView imageView;
        private final String imageUrl;
        private Disposable disposable;

        LoadImageAds(ImageView imageView, String imageUrl) {
            this.imageView = imageView;
            this.imageUrl = imageUrl;
        }

        void start(List<Banner> banners) {
            // Stopping first means a new start replaces the rotation instead of adding a second
            // one.
            stop();
            if (banners == null || banners.isEmpty()) {
                imageView.setVisibility(View.GONE);
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            // interval emits at once and then every ROTATE_SECONDS, and tick modulo size cycles
            // through the list. For example, with 3 banners, tick 4 shows banner 1. Results are
            // moved to the main thread because Glide loads into the view there.
            disposable = Observable.interval(0, ROTATE_SECONDS, TimeUnit.SECONDS)
                    .map(tick -> banners.get((int) (tick % banners.size())))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::show, throwable -> throwable.printStackTrace());
        }

        /**
         * An image path from the server is read under the fleet's image URL; a full URL is used
         * as it is.
         */
        static String urlOf(String imageUrl, String image) {
            // A relative path is joined to the base as it is, with no separator added.
            if (image == null || image.startsWith("http://") || image.startsWith("https://") || imageUrl == null) {
                return image;
            }
            return imageUrl + image;
        }

        private void show(Banner banner) {
            Context context = imageView.getContext();
            // Glide is not called for an activity that is finishing.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            Glide.with(context).load(urlOf(imageUrl, banner.getImage())).into(imageView);
        }

        /**
         * Calling stop again is harmless, since the disposable is cleared after it is disposed.
         */
        void stop() {
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
        }
    }
}
