package com.mivitra.taxidriver.client.core.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.service.QUpListener;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.service.event.TokenEvent;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareConnectionErrorEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareStateEvent;
import com.mivitra.taxidriver.client.feature.notification.event.NetworkStateEvent;
import com.mivitra.taxidriver.client.feature.request.event.FinishEvent;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import io.socket.client.Socket;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the driver screens. It inflates getLayoutId(), binds the views, builds the activity
 * graph (ActivityModule on the application graph) and injects itself, registers on the bus for
 * its whole life, and binds QUPService: callSocket and the other relays reach the bound service,
 * and the replies come back to onSocketResponse on the UI thread. Requests made before the
 * service is bound wait and are sent once it is.
 * The state field follows the lifecycle: -1 before onCreate, 1 created, 2 started, 3 resumed,
 * 4 paused, 5 stopped, 6 destroyed.
 */
public abstract class DriverActivity extends AppCompatActivity implements QUpListener {

    // Status bar values shown by every screen, as string ids (or the meter connection).
    public static int current3GStatus = R.string.three_g_disconnect;
    public static int currentGPSStatus = R.string.three_g_disconnect;
    public static boolean currentHWStatus;

    // Guards against a second pick-up or drop-off while one is on its way.
    public static boolean isProcessingDropOff;
    public static boolean isProcessingReceipt;

    // The hardware meter's last reading during a trip, and its last status.
    public static CarInfo carInfoTrip;
    private static int lastCarStatus;

    public final String TAG = getClass().getSimpleName();

    @Inject
    protected Bus bus;

    @Inject
    protected LifecycleTracker lifecycleTracker;

    protected Toolbar toolbar;

    protected int state = -1;

    private ObjectGraph activityGraph;

    private ObjectGraph fragmentGraph;

    private Unbinder unbinder;

    private QUPService service;

    private boolean bound;

    private final List<RequestEvent> waitingRequests = new ArrayList<>();

    private final List<QUpListener> locationListeners = new ArrayList<>();

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A host that has no service to hand over connects with no binder.
            if (binder instanceof QUPService.LocalService) {
                service = ((QUPService.LocalService) binder).getService();
                onServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    // Otto only finds the subscribers a class declares itself, so the ones every screen shares
    // live in this object and the subclass registers its own through bus.register(this).
    private final Object busListener = new Object() {
        @Subscribe
        public void onFinish(FinishEvent event) {
            if (event.getClassList() != null && event.getClassList().contains(DriverActivity.this.getClass())) {
                finish();
            }
        }

        @Subscribe
        public void onNetworkState(NetworkStateEvent event) {
            current3GStatus = event.getStatus();
            refreshStatusViews();
        }

        @Subscribe
        public void onLocation(Location location) {
            currentGPSStatus = gpsStatusOf(location);
            refreshStatusViews();
        }

        @Subscribe
        public void onHardwareState(HardwareStateEvent event) {
            refreshStatusViews();
        }

        @Subscribe
        public void onHardwareConnectionError(HardwareConnectionErrorEvent event) {
            refreshStatusViews();
        }

        @Subscribe
        public void onCarInfo(CarInfo carInfo) {
            if (isInFront()) {
                handleMeterReading(carInfo);
            }
        }

        @Subscribe
        public void onRideInfo(RideInfo rideInfo) {
            if (isInFront()) {
                handleRideEnd(rideInfo);
            }
        }

        @Subscribe
        public void onSocket(SocketEvent event) {
            if (isInFront()) {
                handleSocketEvent(event);
            }
        }

        @Subscribe
        public void onToken(TokenEvent event) {
            if (isInFront()) {
                sendToken(event.getToken());
            }
        }
    };

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        unbinder = ButterKnife.bind(this);
        // The action bar must be set before injecting: ActivityModule hands it out once per graph.
        activityGraph = ((DriverApplication) getApplication()).getAppGraph().plus(new ActivityModule(this));
        activityGraph.inject(this);
        bus.register(this);
        bus.register(busListener);
        bound = bindService(new Intent(this, QUPService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = 3;
    }

    @Override
    protected void onPause() {
        state = 4;
        super.onPause();
    }

    @Override
    protected void onStop() {
        state = 5;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        state = 6;
        disposables.clear();
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        service = null;
        bus.unregister(busListener);
        bus.unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    public int getState() {
        return state;
    }

    /**
     * Injects a fragment or dialog of this screen from the fragment graph (FragmentModule on this
     * activity's graph).
     */
    public void inject(Object object) {
        if (fragmentGraph == null) {
            fragmentGraph = activityGraph.plus(new FragmentModule());
        }
        fragmentGraph.inject(object);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Runs the action on the main thread after the current work, as DriverFragment.subscribeAction
     * does.
     */
    protected void runAction(final Action0 action) {
        disposables.add(Observable.create(e -> {
            e.onNext("");
            e.onComplete();
        })
                .compose(Observables.apply())
                .subscribe(o -> action.call(), o -> o.printStackTrace())
        );
    }

    protected void openActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens the screen with the event as its "event" extra (QUpMainActivity shows the fragment it
     * names).
     */
    protected void openActivityWithEvent(Class<? extends Activity> activityClass, FragmentEvent event) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("event", event);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void postEvent(Object event) {
        bus.post(event);
    }

    // ===========================================================
    // QUPService relays
    // ===========================================================

    /**
     * Starts the service when this screen is opened without it (after the process was restarted):
     * the service then signs the stored driver in again.
     */
    protected void startServiceIfNeeded() {
        if (QUPService.getInstance() == null) {
            startService(new Intent(this, QUPService.class));
        }
    }

    /**
     * Called once the service is bound: sends the requests that waited for it, and tells the
     * screens that asked for a location before it was bound to ask again.
     */
    protected void onServiceReady() {
        List<RequestEvent> requests = new ArrayList<>(waitingRequests);
        waitingRequests.clear();
        for (RequestEvent event : requests) {
            service.callSocketAbstract(event);
        }
        List<QUpListener> listeners = new ArrayList<>(locationListeners);
        locationListeners.clear();
        for (QUpListener listener : listeners) {
            service.callSocketAbstract(new RequestEvent("location", 11, listener));
        }
    }

    /**
     * Hands the request to the service, which sends it as its mode says; the reply goes to the
     * request's listener.
     */
    public void callSocket(RequestEvent event) {
        if (service != null) {
            service.callSocketAbstract(event);
        } else {
            waitingRequests.add(event);
        }
    }

    /**
     * Tells the service the passenger was picked up for this booking, so it starts tracking the
     * trip.
     */
    public void pickUp(String bookId) {
        if (service != null) {
            service.onPickUp(bookId);
        }
    }

    /**
     * The current location; null while there is none. If the service is not bound yet, the
     * listener gets a "location" reply once it is, to ask again; if it has no fix yet, the service
     * starts its location updates.
     */
    public Location requestLocation(QUpListener listener) {
        if (service == null) {
            if (listener != null && !locationListeners.contains(listener)) {
                locationListeners.add(listener);
            }
            return null;
        }
        Location location = service.getCurrentLocation();
        if (location == null) {
            service.callSocketAbstract(new RequestEvent("location", 16, listener));
        }
        return location;
    }

    protected Location getLastLocation(QUpListener listener) {
        return requestLocation(listener);
    }

    protected Location getCurrentLocation(QUpListener listener) {
        return requestLocation(listener);
    }

    protected Location getLastLocation() {
        if (service != null) {
            return service.getCurrentLocation();
        }
        return null;
    }

    /**
     * The hardware meter's connection state (3 connected); 0 without the service.
     */
    public int getHardwareConnectionState() {
        if (service != null) {
            return service.getHardwareConnectionState();
        }
        return 0;
    }

    public String getHardwareName() {
        if (service != null) {
            return service.getHardwareName();
        }
        return null;
    }

    /**
     * Asks the server for a new map provider token; QUPService stores it when it comes.
     */
    public void getMapToken() {
        try {
            JSONObject object = new JSONObject().put("fleetId", DeviceDB.getInstance(this).getFleetId());
            RequestEvent event = new RequestEvent(object, QUPService.ACTION_GET_TOKEN, null);
            // The service keeps its own handler for this reply, so the request adds none.
            event.setMode(1);
            callSocket(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    // ===========================================================
    // Replies
    // ===========================================================

    @Override
    public void onSocketAbstractResponse(String action, AppResponse appResponse) {
        // Replies that come after onDestroy are dropped; the others run on the UI thread, failed
        // ones after a connection error toast.
        if (state != 6) {
            if (!appResponse.isSuccess()) {
                runOnUiThread(() -> Messages.showToast(this, R.string.error_connection, false));
            }
            runOnUiThread(() -> {
                if (state != 6) {
                    onSocketResponse(action, appResponse);
                }
            });
        }
    }

    protected abstract void onSocketResponse(String action, AppResponse response);

    // ===========================================================
    // Bus events shared by every screen
    // ===========================================================

    private boolean isInFront() {
        return lifecycleTracker != null && lifecycleTracker.getContext() == this;
    }

    /**
     * The session ended on the server (signed in elsewhere, kicked out, or closed with a message):
     * the driver signs in again. A code 7 on reconnect means this build is too old.
     */
    final void handleSocketEvent(SocketEvent event) {
        switch (event.status) {
            case QUPService.ACTION_DUPLICATED_ACCOUNT:
            case QUPService.ACTION_DO_ANY_THING:
                openActivity(SignInActivity.class);
                finish();
                break;
            case QUPService.ACTION_SERVER_MSG:
                Messages.showMessage(this, event.message, () -> {
                    openActivity(SignInActivity.class);
                    finish();
                });
                break;
            case Socket.EVENT_RECONNECT:
                if (event.code == 7) {
                    openActivity(UpdateActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The meter drives the job: hired picks the passenger up, leaving hired drops them off, each
     * through QUpMainActivity and only when no pick-up or drop-off is already on its way.
     */
    final void handleMeterReading(CarInfo carInfo) {
        int previous = lastCarStatus;
        lastCarStatus = carInfo.getCarStatus();
        carInfoTrip = carInfo;
        Book book = currentBook();
        if (book == null || previous == lastCarStatus) {
            return;
        }
        if (lastCarStatus == CarInfo.IN_TRIP) {
            if (book.getStatus() != 3 && !isProcessingDropOff) {
                openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(6));
            }
        } else if (previous == CarInfo.IN_TRIP && (lastCarStatus == CarInfo.STOP_TRIP || lastCarStatus == CarInfo.END_TRIP)) {
            if (book.getStatus() == 3 && !isProcessingReceipt) {
                openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(7, carInfo));
            }
        }
    }

    /**
     * A meter that reports the finished ride on its own (Kingcom) drops the passenger off with it.
     */
    final void handleRideEnd(RideInfo rideInfo) {
        Book book = currentBook();
        if (book != null && book.getStatus() == 3 && !isProcessingReceipt) {
            openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(7, rideInfo));
        }
    }

    private Book currentBook() {
        List<Book> books = SqlPersistentStore.getInstance(this).getBook();
        return books == null || books.isEmpty() ? null : books.get(0);
    }

    private void sendToken(String token) {
        if (TextUtils.isEmpty(token) || SqlPersistentStore.getInstance(this).getUserInfo() == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject().put("deviceToken", token);
            callSocket(new RequestEvent(object, QUPService.ACTION_UPDATE_TOKEN, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * GPS quality from the fix's accuracy, shown with the same words as the network strength.
     */
    static int gpsStatusOf(Location location) {
        if (location == null || !location.hasAccuracy()) {
            return R.string.three_g_disconnect;
        }
        float accuracy = location.getAccuracy();
        if (accuracy <= 20) {
            return R.string.three_g_strong;
        } else if (accuracy <= 50) {
            return R.string.three_g_weak;
        }
        return R.string.three_g_poor;
    }

    private void refreshStatusViews() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DriverFragment && fragment.getView() != null) {
                ((DriverFragment) fragment).updateStatusViews(fragment.getView());
            }
        }
    }
}
