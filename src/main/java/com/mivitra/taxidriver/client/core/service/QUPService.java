/*
 * Runs the driver app's Socket.IO link as an Android service: callSocketAbstract routes each
 * screen request by its mode, and requests made while unauthenticated wait in pendingRequests
 * until a register reply with returnCode 1 sets isAuthenticate and flushPendingRequests resends
 * them. connect installs every server-push listener; a connect event leads to registration or
 * reRegister, and a heartbeat thread then watches for silence. Pushes are stored in
 * SqlPersistentStore and posted on the Otto bus, with job offers held in queuedBooks and
 * pendingOfferTimes for RequestActivity. Location fixes (fused, or Tencent as fallback) are
 * filtered and reported, and Bluetooth taxi meters are driven and relayed.
 */
package com.mivitra.taxidriver.client.core.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import ca.galsaren.meter.BtMessageFactory;
import ca.galsaren.meter.BtMeterApplication;
import ca.galsaren.meter.enums.MeterState;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.model.LatLng;
import com.mivitra.analytics.ReportManager;
import com.mivitra.analytics.utils.TLSSocketFactory;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.MathUtils;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.NoShowResponse;
import com.mivitra.taxidriver.client.core.network.response.SignInResponse;
import com.mivitra.taxidriver.client.core.network.response.UserInfoResponse;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Mail;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.hardwaremeter.BluetoothDeviceConnector;
import com.mivitra.taxidriver.client.feature.hardwaremeter.MessageHandlerImpl;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareActionEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareConnectionErrorEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareStateEvent;
import com.mivitra.taxidriver.client.feature.home.event.ChangeConfigEvent;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.CancelResultEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.request.event.FinishEvent;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.IKingcomListener;
import com.mivitra.taximeter.Kingcom.KingcomDevice;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Bus;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives Google API client callbacks, fused and Tencent location fixes, and Kingcom
 * meter changes. onCreate, onBind and onRebind store it in the static instance field, so code
 * without a binding can still reach it through getInstance.
 */
public class QUPService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,IKingcomListener, TencentLocationListener {

    //INJECTION
    @Inject
    protected Bus eventBus;
    /**
     * The injected fields are null until onCreate runs the Dagger injection, so nothing that
     * touches eventBus, lifecycleTracker or notificationManager may run before onCreate.
     * lifecycleTracker supplies the current foreground Context, which decides which listener gets
     * replies and whether activities are launched.
     */
    @Inject
    protected LifecycleTracker lifecycleTracker;
    @Inject
    protected QUpNotificationManager notificationManager;

    //ACTION
    public static final String ACTION_UPDATE_LOCATION = "f1";
    /**
     * Each ACTION_ constant is a Socket.IO event name, used both to emit requests and as the key
     * for the matching reply listener. timeoutDisposables is keyed by the same name, so two
     * in-flight requests with one action share a single timeout slot, and the later one replaces
     * the earlier one's timer.
     */
    public static final String ACTION_BOOK_IN = "bookIn";
    public static final String ACTION_RECEIVED_JOB = "received";
    public static final String ACTION_ACK = "ack";
    public static final String ACTION_DRIVER_INFO = "getDriverInfo";
    public static final String ACTION_ACCEPT_PRE = "acceptPre";
    public static final String ACTION_ACCEPT_JOB = "accept";
    public static final String ACTION_DENY_JOB = "deny";
    public static final String ACTION_PICK_UP_JOB = "pickup";
    /**
     * Holds the same value "complete" as ACTION_COMPLETE, so the push listener installed for it in
     * connect and an outgoing ACTION_COMPLETE request use one socket event name.
     */
    public static final String ACTION_COMPLETE_CC = "complete";
    public static final String ACTION_DROP_OFF_JOB = "drop";
    public static final String ACTION_NO_SHOW = "noShow";
    public static final String ACTION_ARRIVE_JOB = "arrive";
    public static final String ACTION_BOOK_OFF = "bookOff";
    public static final String ACTION_CANCEL_JOB = "cancel";
    public static final String ACTION_NOT_ME = "wrongPax";
    public static final String ACTION_GET_MY_TRIPS = "getMyTrips";
    public static final String ACTION_CHECK_BALANCE = "checkDriverBalance";
    public static final String ACTION_TOP_UP_DRIVER = "topupDriverBalance";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_RATING = "rating";
    public static final String ACTION_COMPLETE = "complete";
    public static final String ACTION_START_TRIP = "startTrip";
    public static final String ACTION_INCIDENT = "incident";
    public static final String ACTION_GET_INBOX = "getListInbox";
    public static final String ACTION_READ_INBOX = "readInbox";
    public static final String ACTION_DELETE_INBOX = "deleteListInbox";
    public static final String ACTION_DELETE_CREDIT_TOKEN = "deleteListCreditToken";
    public static final String ACTION_GET_LIST_CARD = "getListCard";
    public static final String ACTION_EDIT_PROFILE = "editProfile";
    public static final String ACTION_CHANGE_PASSWORD = "changePassword";
    public static final String ACTION_GET_LIST_QUEUE = "getListQueue";
    public static final String ACTION_JOIN_QUEUE = "joinQueue";
    public static final String ACTION_LEAVE_QUEUE = "leaveQueue";
    public static final String ACTION_SEND_MESSAGE = "chat";
    public static final String ACTION_CANCEL_RESULT = "cancelResult";
    public static final String ACTION_COMPLETE_RESULT = "completeResult";
    public static final String ACTION_COMPLETED_PAY_INPUT3DS = "completedPayInput3DS"; // action when process payment input 3DS is completed
    public static final String ACTION_GET_REPORT_BY_CURRENCY = "listTicketsReport";
    public static final String ACTION_GET_SETTLEMENT_HISTORY = "settlementHistory";
    public static final String ACTION_GET_FARE_INFO = "getFleetFareForHW";
    public static final String ACTION_UPDATE_TOKEN = "updateDeviceToken";
    public static final String ACTION_GET_NEW_REPORT = "reportSettlement";
    public static final String ACTION_ADD_SIGNATURE = "addSignature";
    public static final String ACTION_SEND_EMAIL = "sendMailApp";
    public static final String ACTION_GET_TICKET_DETAIL = "ticketDetail";
    public static final String ACTION_GET_PHONE = "getMaskedPhoneNumber";
    public static final String ACTION_GET_BALANCES = "getCreditDriverBalances";
    public static final String ACTION_UPDATE_DESTINATION_PSG = "updateDestinationPsg";
    public static final String ACTION_UPDATE_DESTINATION = "updateBDestination";
    public static final String ACTION_LOG_OUT = "logout";
    public static final String ACTION_BUSY = "busy";
    public static final String ACTION_GET_LIST_RECEIPT = "listTicketsByUserAndStatus";
    public static final String ACTION_ASSIGNED_JOB = "assignedJob";
    public static final String ACTION_ACCEPTED = "accepted";
    public static final String ACTION_DUPLICATED_ACCOUNT = "duplicatedAccount";
    public static final String ACTION_CONTINUE = "continue";
    public static final String ACTION_SERVER_MSG = "serverMsg";
    public static final String ACTION_AGREEMENT = "agreement";
    /**
     * Used in both directions: connect listens on it for incoming offers, and handleBookAssigned
     * emits it with a bookId when a reservation offer arrives.
     */
    public static final String ACTION_REQUEST_JOB = "rqJob";
    public static final String ACTION_END_SHIFT = "endShift";
    public static final String ACTION_FORCE_UPDATE = "forceUpdate";
    public static final String ACTION_GET_FLEET_INFO = "getFleetInfo";
    public static final String ACTION_REQUEST_JOB_PRE = "rqJobPre";
    public static final String ACTION_GET_ICON_MAP = "getIconMapAndFactor";
    public static final String ACTION_AIRLINE_NOTIFICATION = "flightNotification";
    public static final String ACTION_GET_FLIGHT_INFO = "getFlightInfo";
    public static final String ACTION_HM_STATUS = "hwMeterStatus";
    public static final String ACTION_CHANGE_CONFIG_DRV = "changeConfigDrv";
    public static final String ACTION_EDIT_NOTE = "editNoteBooking";
    public static final String ACTION_DISABLE_METER = "disableMeter";
    public static final String ACTION_UPDATE_DESTINATION_MD = "updateDestinationMD";
    public static final String ACTION_APPLE_PAY = "passengerPay";
    public static final String ACTION_CHANGE_SETTING_VT = "changeSettingVT";
    public static final String ACTION_GET_BANNER_ADS = "getBannerAds";
    public static final String ACTION_EDIT_BOOK_CC = "editBooking";
    public static final String ACTION_UNAVAILABLE = "unavailable";
    public static final String ACTION_GET_ZIPCODE_VISIBILITY = "isShowZipCode";
    public static final String ACTION_CAB_HAILING = "cabHailing";
    public static final String ACTION_PLATE_BY_TYPE = "getCars";
    public static final String ACTION_GET_TOKEN = "getTokenMapProvider";
    public static final String ACTION_NEW_INBOX_DRIVER = "newInboxDrv";
    public static final String ACTION_GET_POSITION = "getPosition";
    public static final String ACTION_NEW_INBOX = "newInbox";
    public static final String ACTION_UPDATE_PLATE_BY_ID = "setVehicle";
    public static final String ACTION_REPORT_DRIVER_DEPOSIT = "report_driver_deposit";
    public static final String ACTION_PAY_HARDWARE = "payForHardWare";
    public static final String ACTION_KICK_OUT_QUEUE = "kickOutQueue";
    /**
     * The server's generic command channel; only the "kickOut" action inside its payload is
     * handled, in the listener set up by connect.
     */
    public static final String ACTION_DO_ANY_THING = "doAnything";
    public static final String CHANGE_SETTING_PAYMENT = "changeSettingPayment";

    //STATIC
    private static QUPService instance;
    /**
     * onLocationChanged rejects a fix more than this many metres from the last accepted one until
     * three such jumps have been counted. Example: last fix at A, a new fix 850 m away with
     * accuracy 10 m raises the count to 1 and is dropped; the third such fix raises it to 3 and is
     * accepted.
     */
    private static final int DISTANCE_JUMP_THRESHOLD_M = 700;
    //LOCATION
    private GoogleApiClient googleApiClient;
    /**
     * The last fix that passed onLocationChanged's filters, and the base point for its 3 m and
     * jump tests. onPickUp also overwrites it with the current location.
     */
    private Location lastLocation;
    /**
     * Position last sent with ACTION_UPDATE_LOCATION; a new fix is sent only when it lies more
     * than 20 m from this point.
     */
    private Location lastSentLocation;
    /**
     * Set by the Tencent callback. Once any Tencent fix has arrived, getCurrentLocation returns it
     * instead of asking the fused provider.
     */
    private Location tencentLocation;
    /**
     * Throttles the tracking points written to the store: a point is saved only when it lies more
     * than 20 m from this one.
     */
    Location lastTrackedLocation;
    /**
     * Null until the first processed fix. LocationDB is written only when the computed value
     * differs from this cached one.
     */
    private Boolean isInChina;
    private final long locationIntervalMs = 1000;
    private final long fastestIntervalMs = 500;
    private final long maxWaitTimeMs = 3000;
    private final int fixCountThreshold = 3;
    /**
     * Fused request of one fix per second, at most every 0.5 s, batched for up to 3 s and only
     * after 3 m of movement, at high accuracy. onConnected and onConnectLocation register it.
     */
    private final LocationRequest locationRequest = LocationRequest.create()
            .setInterval(locationIntervalMs)
            .setFastestInterval(fastestIntervalMs)
            .setMaxWaitTime(maxWaitTimeMs)
            .setSmallestDisplacement(3)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Tencent request at the same one-second interval; it is registered only from
     * onConnectionFailed, as the fallback source.
     */
    private final TencentLocationRequest tencentLocationRequest = TencentLocationRequest.create()
            .setInterval(locationIntervalMs)
            .setRequestLevel(0);

    //HARDWARE
    private KingcomDevice kingcomDevice;
    /**
     * True from a user-started pairing in connectHardware(false, ...) until the connection
     * broadcast reports state 2. While true, a lost connection is posted as a pairing result
     * (HardwareStateEvent 13) rather than as a connection error.
     */
    private boolean isMeterPairing;
    /**
     * Created only by connectHardware(true, ...). Until then it is null, and requestHardware,
     * getHardwareConnectionState, getHardwareName and disconnectHardware each check for that.
     */
    private BluetoothDeviceConnector bluetoothConnector;

    // Handles messages from the bluetooth hardware meter
    private Handler hardwareHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that constructs the
        // service, which is the main thread for services Android starts, so every case below runs
        // there.
        @Override
        public void handleMessage(android.os.Message message) {
            // message.what is the code the meter connector's message handler sends. Each case
            // updates the shared hardware state and forwards an event on the bus for the screens.
            switch (message.what) {
                // Stores the device name reported with this code and passes it on to the UI.
                case 11:
                    bluetoothConnector.setName((String) message.obj);
                    eventBus.post(new HardwareStateEvent(message.what, (String) message.obj));
                    break;
                case 12:
                    // Marks the meter connected for DriverActivity and stores its address with the
                    // flag true, the value this connector path uses, so the next sign-in can
                    // reconnect to it. It then starts polling the enable command.
                    DriverActivity.currentHWStatus = true;
                    DeviceDB.getInstance(QUPService.this).addHWAddress(bluetoothConnector.getAddress(), true);
                    bluetoothConnector.setName((String) message.obj);
                    eventBus.post(new HardwareStateEvent(message.what, (String) message.obj));
                    startEnablePolling();
                    break;
                case 13:
                    eventBus.post(new HardwareStateEvent(message.what));
                    break;
                // Marks the meter disconnected and reports a connection error with the flag true;
                // the Galsaren broadcast path reports the same event with false.
                case 14:
                    DriverActivity.currentHWStatus = false;
                    eventBus.post(new HardwareConnectionErrorEvent(true));
                    break;
                case 21: {
                    // A reply read from the meter. When it equals "|AK" while stopMeter's disable
                    // polling is running (hwDisconnectPollCount above zero), the polling ends,
                    // success is reported to the server and the poll timer is cancelled.
                    // sendMeterDisabled then also logs the driver out.
                    String response = (String) message.obj;
                    if (response.equals("|AK") && hwDisconnectPollCount > 0) {
                        hwDisconnectPollCount = 0;
                        sendMeterDisabled(true);
                        hardwareStatusTimer.cancel();
                    }
                    // Tagged with the first three characters of the last command sent, so
                    // listeners can pair the reply with the command that caused it.
                    eventBus.post(new HardwareActionEvent(response, lastHardwareCommand));
                    break;
                }
                case 22: {
                    // Echo of bytes written to the meter. Its first three characters are posted as
                    // the command, the same prefix format that requestHardware stores.
                    String written = new String((byte[]) message.obj);
                    eventBus.post(new HardwareActionEvent("|WR", written.substring(0, 3)));
                    break;
                }
                case 23:
                    // The object carried by this code is posted on the bus unchanged, whatever its
                    // type.
                    eventBus.post(message.obj);
                    break;
                default:
                    break;
            }
        }
    };

    //SOCKET & NETWORK
    Socket socket;
    /**
     * Gate for the callSocket family: requests are emitted only while it is true. It becomes true
     * only after a register reply with returnCode 1 or in acceptLicence, and is cleared by errors,
     * disconnects, long reconnects, a duplicated account and a heartbeat timeout.
     */
    public boolean isAuthenticate;
    private boolean isInjected;
    /**
     * True only for a connection the user started. In that case the first error or disconnect
     * closes the socket and reports returnCode -1 to the waiting listener; onError and
     * handleDisconnect then reset it, so later failures stay silent.
     */
    private boolean connectedByUser;
    /**
     * Set before an intended disconnect (logout, kick-out, duplicated account, code 10) so
     * handleDisconnect does not report the pending request as failed. handleDisconnect resets it
     * afterwards.
     */
    boolean isLoggingOut;
    /**
     * Filled from the register reply. reRegister and acceptLicence pass it to requestDriverInfo
     * later, which copies its id, token, password, fleet and phone format into the stored driver
     * info.
     */
    UserInfo loggedInUser;

    /**
     * Created by startHeartbeatThread and set back to null by stopHeartbeatThread, so at most one
     * thread is started while the reference is held.
     */
    private Thread heartbeatThread;
    /**
     * Time of the last error handled by dispatchAction, which acts on at most one error per
     * second. connect resets it to 0, and EVENT_RECONNECTING compares it with lastDisconnectTime.
     */
    private long lastErrorTime;
    /**
     * Zero means the next connect event is the first of a user-started session and should run
     * registration with that request's listener; any other value sends later connect events to
     * reRegister. connect clears it only when startByUser is true.
     */
    private long lastConnectAttemptTime;
    private long lastDisconnectTime;
    private static final int RETRY_DELAY_MS = 5000;
    /**
     * 45 s limit used in two places: heartbeat silence longer than this forces manualReconnect,
     * and an error more than this long after the last disconnect triggers handleReconnecting.
     */
    private static final long RECONNECT_TIMEOUT_MS = 45000;
    /**
     * Creation and destruction times of the service, used only inside the diagnostic text of
     * timeout errors and connection reports.
     */
    Date createdAt;
    Date destroyedAt;
    
    //Heartbeat tracking
	long lastHeartbeatTime;
	/**
	 * Lets the heartbeat thread's outer loop end once stopHeartbeatThread sets it.
	 */
	boolean isHeartbeatPaused;
	/**
	 * Monitor the heartbeat thread waits on for 12 s between beats. notifyAll on it wakes the
	 * thread early, either to stop or to resume.
	 */
	final Object threadLock = new Object();
	/**
	 * Heartbeat payload, built once by sendHeartbeat and then reused. logOut clears it so the next
	 * heartbeat rebuilds it with the then-stored phone.
	 */
	JSONObject deviceInfo;
	
	/**
	 * The three receivers below are registered on LocalBroadcastManager for the galsaren actions
	 * in onConnected or connectHardware, and removed in onDestroy.
	 */
	private final BroadcastReceiver meterStatusReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        handleMeterStatus(intent);
	    }
	};
	
	private final BroadcastReceiver meterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	handleMeterState(intent);
        }
    };

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	handleConnectionChange(intent);
        }
    };

    //VEHICLE CONFIGURATION
    RVSSetting rvsSetting;
    /**
     * Starts as the installed version name and is replaced by the server's current revision after
     * sign-in. Successful sign-in replies pass it to the listener as "currentRev".
     */
    String currentRevision = BuildConfig.VERSION_NAME;

    /**
     * Empty Dagger module that extends the activity graph so onCreate can inject this service;
     * createDaggerModule returns it.
     */
    @dagger.Module(addsTo = ActivityModule.class, injects = QUPService.class)
    public static class QUpServiceModule { }

    // ===========================================================
    // Fields
    // ===========================================================
    private final IBinder binder = new LocalService();
    /*
    * Class used for the client Binder.  Because we know this service always
    * runs in the same process as its clients, we don't need to deal with IPC.
    */
    public final class LocalService extends Binder {
        /**
         * Bound clients call this to get the running service itself and then use
         * callSocketAbstract and the other public methods directly.
         */
        public QUPService getService() {
            return QUPService.this;
        }
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public static QUPService getInstance() {
        // Returns null until onCreate, onBind or onRebind has stored the instance.
        return instance;
    }

    public static void clearAllUserInfo(Context context) {
        // Wipes every stored user record. It runs on logout, kick-out, a duplicated account and a
        // returnCode 10 re-register reply, always before the socket is disconnected.
        SqlPersistentStore.getInstance(context).reset(context);
    }

    public static double convertDataFromGalsarenMeter(int intFare){
        // Splits an integer number of cents into units and hundredths. Example: 1234 gives
        // 1234/100 = 12 (integer division) plus 34 * 0.01, which is 12.34.
        return (intFare/100) + (intFare % 100) * 0.01;
    }

    // ===========================================================
    // Constructors
    // ===========================================================
    public QUPService() {
        // Gives socket a value before connect() runs, so calls such as socket.connected() work at
        // once; connect() disconnects this socket and builds one for the server stored in
        // DeviceDB.
        try {
            socket = IO.socket("https://dispatch.example:443");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    // ===========================================================
    // Override Methods
    // ===========================================================
    @Override
    public IBinder onBind(Intent intent) {
        // Binding stores the instance as well, so getInstance works for clients that bind before
        // any start command arrives.
        instance = this;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        // Stores the instance again because a rebind can follow an unbind without a new onCreate.
        instance = this;
        super.onRebind(intent);
    }

    public void registration(RequestEvent event){
        // Sends the register request without the isAuthenticate check the other senders make,
        // because this reply is what sets isAuthenticate. If the socket is not connected, the
        // listener gets an error at once and nothing is queued.
        final String action = event.getAction();
        final Object object = event.getObject();
        final QUpListener listener = event.getListener();
        if (socket.connected()) {
            // One-shot listener: the first reply removes every listener for this event name,
            // cancels the timeout and hands only the first argument to handleSignInResponse.
            socket.on(action, args -> {
                socket.off(action);
                Object response = null;
                if (args != null && args.length > 0) {
                    response = args[0];
                }
                cancelTimer(action);
                handleSignInResponse(response, action, listener, (JSONObject) object);
            });
            // The 20 s timeout is armed before emitting so that a fast reply's cancelTimer finds
            // it. When it fires, scheduleTimeout either reports an error or retries through
            // callSocketAbstract, which for this event's mode 4 opens a new connection.
            scheduleTimeout(event, 20000L);
            // The RequestEvent itself is passed as the Socket.IO acknowledgement callback for this
            // emit.
            socket.emit(action, new Object[]{object}, event);
        } else {
            if (listener != null) {
                listener.onSocketAbstractResponse(action, AppResponse.error(action, new Throwable("Socket not connected")));
            }
        }
    }

    /**
     * Parses register response and handles reconnect/fresh login logic.
     */
    final void handleSignInResponse(Object args, final String action, final QUpListener listener, final JSONObject object) {
        // The reply is cast to JSONObject. Only returnCode 1 (signed in) and 19 (agreement
        // pending) change service state; every other code is passed to the listener unchanged.
        JSONObject response = (JSONObject) args;
        try {
            if (response.getInt("returnCode") == 1) {
                // From here on the session is no longer treated as user-started, so later socket
                // errors do not send returnCode -1 to the sign-in screen.
                connectedByUser = false;
                SignInResponse signInResponse = SignInResponse.get(args.toString());
                loggedInUser = signInResponse.getUserInfo();
                // The request's deviceToken and, when present, its password are copied onto the
                // user. getString throws if deviceToken is missing, and the catch at the end then
                // leaves the listener without a reply.
                loggedInUser.setDeviceToken(object.getString("deviceToken"));
                if (object.has("password")) {
                    loggedInUser.setPassword(object.getString("password"));
                }
                // Kept in fields so reRegister, acceptLicence and the fetch below can use them;
                // currentRev later goes back to the listener with the success reply.
                rvsSetting = signInResponse.getRvsSetting();
                currentRevision = signInResponse.getCurrentRev();
                String urlImage = signInResponse.getImagesUrl();
                String tokenMapProvider = signInResponse.getTokenMapProvider();
                // The reply's isDriver() value is stored as the password-verify setting, together
                // with the image URL and map token.
                boolean passwordVerify = signInResponse.isDriver();
                DeviceDB.getInstance(this).addPasswordSettingAndImageUrl(urlImage, passwordVerify, tokenMapProvider);
                Operation operation = signInResponse.getOperation();
                if (operation != null) {
                    SqlPersistentStore.getInstance(this).addOperation(operation);
                }
                // With no stored settings (first sign-in on this device) the full driver info must
                // be fetched, and that fetch both stores everything and answers the listener.
                RVSSetting db = SqlPersistentStore.getInstance(this).getRVSSetting();
                if (db == null) {
                    if (!loggedInUser.isAgreement() && "flavorone".equalsIgnoreCase("flavortwo")) {
                        if (listener != null) {
                            listener.onSocketAbstractResponse(action, AppResponse.success(new JSONObject().put("returnCode", 19)));
                        }
                    } else {
                        // Authenticates, resends anything queued while offline, then fetches
                        // driver info, which reports returnCode 1 to the listener once it is
                        // stored.
                        isAuthenticate = true;
                        flushPendingRequests();
                        requestDriverInfo(loggedInUser, rvsSetting, listener);
                    }
                } else {
                    isAuthenticate = true;
                    // Flush any requests queued while socket was disconnected
                    flushPendingRequests();

                    // Fast path: when the settings match the stored ones and payment methods are
                    // cached, the stored data is reused, so the listener is answered at once and
                    // location and hardware status are sent. Otherwise requestDriverInfo refreshes
                    // everything first.
                    if (!rvsSetting.isChanged(db) && SqlPersistentStore.getInstance(this).getListPaymentMethod() != null) {
                        SqlPersistentStore.getInstance(this).addRVSSetting(rvsSetting);
                        if (listener != null) {
                            listener.onSocketAbstractResponse(action, AppResponse.success(new JSONObject().put("returnCode", 1).put("currentRev", currentRevision)));
                        }
                        onAuthenticated();

                        //connect hardware meter
                        if (SqlPersistentStore.getInstance(this).getHardwareMeter()) {
                            // Reconnects the hardware meter used last time: the Pulsar path opens
                            // the BluetoothDeviceConnector with the stored address, the other path
                            // only re-enables a Galsaren meter that is already connected.
                            if (DeviceDB.getInstance(this).isHWPulsar()) {
                                String address = DeviceDB.getInstance(this).getHWAddress();
                                if (!TextUtils.isEmpty(address)) {
                                    connectHardware(true, address);
                                }
                            } else {
                                if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                                    BtMessageFactory.enableMeter();
                                }
                            }
                        }
                    } else {
                        // Settings changed or payment methods are missing, so the full driver info
                        // is fetched; it answers the listener and calls onAuthenticated itself.
                        requestDriverInfo(loggedInUser, rvsSetting, listener);
                    }
                }
                // Trips are refreshed after a sign-in from the sign-in screen, or whenever the
                // store already holds data.
                if ((listener != null && listener instanceof SignInActivity) || SqlPersistentStore.getInstance(this).isNotEmpty()) {
                    fetchMyTrips();
                }
            } else {
                if (response.getInt("returnCode") == 19) {
                    // The agreement screen goes on with this driver (acceptLicence).
                    SignInResponse signInResponse = SignInResponse.get(args.toString());
                    loggedInUser = signInResponse.getUserInfo();
                    loggedInUser.setDeviceToken(object.optString("deviceToken"));
                    loggedInUser.setPassword(object.optString("password"));
                    rvsSetting = signInResponse.getRvsSetting();
                }
                if (listener != null) {
                    // Every code other than 1, including 19, goes to the listener as a successful
                    // response carrying the raw reply, so the screen reads returnCode itself.
                    listener.onSocketAbstractResponse(action, AppResponse.success(response));
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only printed; the listener receives nothing and any timeout
            // already cancelled is not restarted.
            e.printStackTrace();
        }
    }

    /**
     * Fetches past trips after successful authentication.
     */
    final void fetchMyTrips() {
        // Asks for trips with the arguments 20 and 0 through callSocket, so the request waits in
        // pendingRequests if the session is not authenticated. Only a successful reply is parsed
        // and added to the store; failures are dropped silently.
        JSONObject object = ServiceUtils.getJSONGetListTrip(20, 0);
        callSocket(new RequestEvent(object, ACTION_GET_MY_TRIPS, (action, response) -> {
            if (response.isSuccess()) {
                List<Book> bookings = Book.getList(response.getModel());
                SqlPersistentStore.getInstance(this).addListBooking(bookings);
            }
        }));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the user swipes the app away, all notifications are cleared, a disconnect is
        // reported and the service stops itself; the socket is closed in onDestroy.
        super.onTaskRemoved(rootIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        reportDisconnected();
        stopSelf();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void registerLocalReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        // Registration uses the application context, so receivers stay tied to the app's local
        // broadcast manager rather than to this service's context.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(final BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    protected void handleMeterStatus(Intent intent) {

    }

    private void handleMeterState(Intent intent) {
        // Missing extras default to 0. Fare and extras are sent in cents and converted, for
        // example a TOTAL_FARE of 1550 becomes 15.5. A state matching none of the three MeterState
        // values posts the CarInfo without setting a status.
        int active = intent.getIntExtra("ACTIVE_STATE",0);
        int fareIn = intent.getIntExtra("TOTAL_FARE",0);
        int rateIn = intent.getIntExtra("RATE",0);
        int fareRateIn = intent.getIntExtra("FARE",0);
        int extraIn = intent.getIntExtra("EXTRAS",0);
        CarInfo carInfo = new CarInfo();
        carInfo.setMoney(convertDataFromGalsarenMeter(fareIn));
        carInfo.setExtra(convertDataFromGalsarenMeter(extraIn));

        if(active == MeterState.HIRED.getValue()){
            carInfo.setCarStatus(3);
        }else if(active == MeterState.TIME_OFF.getValue()){
            carInfo.setCarStatus(4);
        }else if(active == MeterState.VACANT.getValue()){
            carInfo.setCarStatus(5);
        }
        eventBus.post(carInfo);
    }

    protected void handleConnectionChange(Intent intent) {
        // Missing state defaults to -1, which matches no case and is ignored.
        final int state = intent.getIntExtra("CONNECTION_STATE", -1);
        switch (state) {
            case 1:
                // Connecting: the UI is told the Galsaren meter name with state 11, the same state
                // the Pulsar handler uses.
                eventBus.post(new HardwareStateEvent(11,getString(R.string.hw_galsaren)));
                break;
            case 0:
            // States 0 and 3 mean the link is gone. During a user-started pairing this is shown as
            // a pairing result; otherwise the meter is marked disconnected and an error with the
            // flag false is posted.
            case 3:
                if (isMeterPairing) {
                    eventBus.post(new HardwareStateEvent(13));
                }else{
                    DriverActivity.currentHWStatus = false;
                    eventBus.post(new HardwareConnectionErrorEvent(false));
                }
                break;
            case 2:
                // Connected: pairing ends and the meter's stored address is saved with the flag
                // false, which marks the non-Pulsar path for the next sign-in.
                DriverActivity.currentHWStatus = true;
                isMeterPairing = false;
                DeviceDB.getInstance(this).addHWAddress(BtMeterApplication.getAppInstance().getStoredMeterAddress(), false);
                eventBus.post(new HardwareStateEvent(12, getString(R.string.hw_galsaren))); // inform to UI
                // Half a second after the connected state, the meter is enabled and asked for its
                // status, which comes back through meterStatusReceiver and meterStateReceiver.
                new Handler().postDelayed(() -> {
                    BtMessageFactory.enableMeter();
                    BtMessageFactory.getMeterStatus();
                },500);
                break;
        }
    }

    @Override
    public void onCreate() {
    	// isInjected makes injection happen at most once per instance. eventBus is registered only
    	// after injection, because it is one of the injected fields.
    	super.onCreate();
        createdAt = new Date();
        if (!isInjected) {
            ((DriverApplication) getApplicationContext())
                    .getAppGraph()
                    .plus(createDaggerModule())
                    .inject(this);
            isInjected = true;
        }
        eventBus.register(this);
        // Initialize the location callbacks
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // connect() returns at once; location updates start in onConnected, or Tencent takes over
        // in onConnectionFailed.
        googleApiClient.connect();
        instance = this;
    }

    @NonNull
    protected Object createDaggerModule() {
        return new QUpServiceModule();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with a stored user, the service signs in again with a register request in mode
        // 4, so a timed-out retry reconnects. Without a stored user, only the splash screen is
        // told returnCode 2.
        super.onStartCommand(intent, flags, startId);
        final UserInfo userInfo = SqlPersistentStore.getInstance(this).getUserInfo();
        final Context currentContext = lifecycleTracker.getContext();
        // Only a DriverActivity in the foreground can receive the sign-in reply; any other
        // foreground context gets none.
        final QUpListener listener = (currentContext != null && currentContext instanceof DriverActivity) ? (QUpListener) currentContext : null;
        //connect if have saved user info in db
        if (userInfo != null) {
            JSONObject object = ServiceUtils.getJSONAuthorise(userInfo, this);
            try {
                // The same verifyCode value is added by reRegister and manualReconnect before they
                // register.
                object.put("verifyCode", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A sticky restart delivers a null intent, which counts as not user-started, so
            // connection errors then stay silent.
            boolean startByUser = (intent != null) && intent.getBooleanExtra("startByUser", false);
            final RequestEvent event = new RequestEvent(object, ACTION_REGISTER, listener);
            event.setMode(4);
            connect(event, startByUser);
        } else {
            try {
                // Any exception while answering the splash screen, including a null listener, is
                // swallowed.
                if (currentContext instanceof SplashActivity) {
                    listener.onSocketAbstractResponse(ACTION_REGISTER, AppResponse.success(new JSONObject().put("returnCode", 2)));
                }
            } catch (Exception e) {
            }
        }
        animation();
        // START_STICKY asks Android to recreate the service after it is killed, with a null
        // intent, which the startByUser check above handles.
        return START_STICKY;
    }

    private void startKingcomDevice() {
        try {
            // Any previous Kingcom connection is destroyed first, so only the device created here
            // reports to this service. Errors are printed and leave kingcomDevice as it is.
            if (kingcomDevice != null) {
                kingcomDevice.destroyConnection();
            }
            kingcomDevice = new KingcomDevice(this, this);
            kingcomDevice.startConnection();
            kingcomDevice.resumeConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyedAt = new Date();
    	// The bus is unregistered first, so no events reach this service during teardown. The last
    	// known location is saved, so a later run has a starting position.
    	eventBus.unregister(this);
        Location location = getCurrentLocation();
        if (location != null) {
            LocationDB.getInstance(this).addLastKnowLocation(location);
        }
        //disconnect & stop services
        if ("flavorone".equalsIgnoreCase("flavorthree") || "flavorone".equalsIgnoreCase("flavorthreemobile")) {
            try {
                kingcomDevice.destroyConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Receivers are removed unconditionally, including ones registered only on the
        // hardware-meter path.
        unregisterLocalReceiver(meterStatusReceiver);
        unregisterLocalReceiver(connectionReceiver);
        unregisterLocalReceiver(meterStateReceiver);
        stopHeartbeatThread();
        // A cancelled Timer cannot be scheduled again, so pending chat-failure checks are dropped
        // and the service must not accept chats after this point.
        chatAckTimer.cancel();
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
        TencentLocationManager.getInstance(this).removeUpdates(this);
        if (socket != null) {
            // All listeners are removed before disconnecting, so this disconnect does not run
            // handleDisconnect.
            socket.off();
            socket.disconnect();
        }
        super.onDestroy();
    }

    public boolean isConnectToServer() {
        // Reports transport state only; a connected socket may still be unauthenticated.
        return socket != null && socket.connected();
    }

    // ===========================================================
    // Socket
    // ===========================================================

    private void dispatchAction(String action, RequestEvent event) {
        Log.d(tag, "action: " + action);
        // Both EVENT_CONNECT and EVENT_RECONNECT arrive here as EVENT_CONNECT, and connect-error,
        // error and reconnect-error all arrive as EVENT_ERROR.
        switch (action) {
            case Socket.EVENT_CONNECT:
                long currentTime = System.currentTimeMillis();
                // A connect arriving within a second of the previous one is ignored, which stops
                // the paired connect and reconnect callbacks from registering twice. Example:
                // connect handled at t = 10000 ms, reconnect callback at 10400 ms, so 400 < 1000
                // and it is skipped.
                if (currentTime - lastConnectAttemptTime >= 1000) {
                    // Re-register on reconnects after the first connection
                    if (lastConnectAttemptTime > 0) {
                        reRegister();
                    } else {
                        registration(event);
                    }
                    lastErrorTime = 0;
                    // Zero tells sendHeartbeat to restart the silence clock, so a stale timestamp
                    // from the old connection cannot trigger the 45 s heartbeat timeout.
                    lastHeartbeatTime = 0; //reset sendHeartbeat
                    lastConnectAttemptTime = currentTime;
                    reportConnected();
                }
                break;
            case Socket.EVENT_DISCONNECT:
                handleDisconnect(event);
                break;
            case Socket.EVENT_ERROR:
                final long currentTimeInner = System.currentTimeMillis();
                // Errors from the three error events are handled at most once per second.
                if (currentTimeInner - lastErrorTime >= 1000) {
                    lastErrorTime = currentTimeInner;
                    onError(event);
                }
                break;
            case Socket.EVENT_RECONNECTING:
                // A reconnect only warns the driver when the latest error came more than 45 s
                // after the last disconnect. Example: disconnect at 100000 ms, error at 160000 ms,
                // 60000 > 45000, so handleReconnecting runs.
                if (lastErrorTime - lastDisconnectTime > RECONNECT_TIMEOUT_MS) {
                    handleReconnecting();
                }
                break;
        }
    }

    public void onError(RequestEvent event) {
        // Any error ends authentication. Only a user-started connection gives up: it disconnects,
        // cancels the request's timer and returns returnCode -1 as a successful response, so the
        // screen reads the code.
        isAuthenticate = false;
        if (connectedByUser) {
            disconnect();
            String action = event.getAction();
            cancelTimer(action);
            try {
                QUpListener listener = event.getListener();
                if (listener != null) {
                    listener.onSocketAbstractResponse(action, AppResponse.success(new JSONObject().put("returnCode", -1)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        connectedByUser = false;
    }

    private void handleReconnecting() {
        // The driver gets a no-connection notification only while the app is in the background;
        // foreground screens react to the "reconnecting" bus event.
        isAuthenticate = false;
        final boolean foreground = lifecycleTracker.isAppIsInForeground();
        if (!foreground) {
            notificationManager.pushNotificationConnection(getString(R.string.no_connection));
        }
        eventBus.post(new SocketEvent("reconnecting"));
    }

    private void handleDisconnect(RequestEvent event) {
        // While any request timeout is pending and this is not an intended logout, the connect
        // request's listener gets an error. Timers of other actions keep running; when they fire,
        // those requests are retried and queue themselves while unauthenticated.
        isAuthenticate = false;
        QUpListener listener = event.getListener();
        if (!isLoggingOut && !timeoutDisposables.isEmpty()) {
            String action = event.getAction();
            cancelTimer(action);
            AppResponse error = AppResponse.error(action, "Socket disconnect");
            if (listener != null) {
                listener.onSocketAbstractResponse(action, error);
            }
        }
        // A user-started connection is also closed, and its listener receives returnCode -1, after
        // the disconnect error above.
        if (connectedByUser) {
            disconnect();
            String action = event.getAction();
            cancelTimer(action);
            try {
                AppResponse error = AppResponse.success(new JSONObject().put("returnCode", -1));
                if (listener != null) {
                    listener.onSocketAbstractResponse(action, error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isLoggingOut = false;
        connectedByUser = false;
        // Records the disconnect time and stops the heartbeat thread.
        reportDisconnected();
    }
    
    public void connect(final RequestEvent event, boolean startByUser) {
        // Only a user-started connect zeroes lastConnectAttemptTime, so its first connect event
        // runs registration. Reconnects from manualReconnect keep the old value and so go to
        // reRegister.
        connectedByUser = startByUser;
        if (connectedByUser) {
            lastConnectAttemptTime = 0;
        }
        // Disconnect existing socket before creating new one
        if (socket != null) {
            // The previous socket is disconnected and dropped, so only one connection is kept open
            // here.
            socket.disconnect();
            socket = null;
        }
        try {
            // Setting the default factory changes every HttpsURLConnection in the process, not
            // only this socket.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            IO.Options opts = new IO.Options();
            // rememberUpgrade lets later connections start on the upgraded transport; with
            // multiplex off, each socket gets its own manager instead of a cached shared one.
            opts.rememberUpgrade = true;
            opts.multiplex = false;
            socket = IO.socket(DeviceDB.getInstance(this).getServer(), opts);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Clearing it forces sendHardwareStatus to report the meter state again after the next
        // sign-in.
        lastSentHwStatus = null;

        // Every connection-lifecycle lambda captures this call's event, so connection errors go
        // back to the listener of the request that opened the socket.
        socket.on(Socket.EVENT_CONNECT, args -> dispatchAction(Socket.EVENT_CONNECT, event))
                .on(Socket.EVENT_RECONNECT, args -> dispatchAction(Socket.EVENT_CONNECT, event))
                .on(Socket.EVENT_DISCONNECT, args -> dispatchAction(Socket.EVENT_DISCONNECT, event))
                .on(Socket.EVENT_CONNECT_ERROR, args -> dispatchAction(Socket.EVENT_ERROR, event))
                .on(Socket.EVENT_ERROR, args -> dispatchAction(Socket.EVENT_ERROR, event))
                .on(Socket.EVENT_RECONNECT_ERROR, args -> dispatchAction(Socket.EVENT_ERROR, event))
                .on(Socket.EVENT_RECONNECTING, args -> dispatchAction(Socket.EVENT_RECONNECTING, event))
                .on(ACTION_REQUEST_JOB_PRE, args -> handleBookAssigned(args[0], false))
                .on(ACTION_REQUEST_JOB, args -> handleBookAssigned(args[0], false))
                .on(ACTION_ASSIGNED_JOB, args -> {
                    JSONObject jsonObject = (JSONObject) args[0];
                    try {
                        // Assigned jobs are wrapped with an id and an "info" body; the id is
                        // acknowledged before the offer is handled, so a failure in handling does
                        // not stop the ack.
                        sendAck(jsonObject.getString("id"));
                        handleBookAssigned(jsonObject.getJSONObject("info"), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_CANCEL_JOB, args -> {
                    try {
                        // A cancel push is acknowledged, handled, and then its booking is dropped
                        // from pendingOfferTimes, so it is not shown again as the next offer.
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAck(jsonObject.getString("id"));
                        jsonObject = jsonObject.getJSONObject("info");
                        HandleServerAction.onCancelJob(jsonObject, this, notificationManager);
                        //remove destroyed book
                        removePendingOffer(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_CANCEL_RESULT, args -> handleCancelResponse(args[0]))
                .on(ACTION_SEND_MESSAGE, args -> handleIncomingMessage(args[0]))
                .on(ACTION_UPDATE_DESTINATION_PSG, args -> handleDestinationChange(args[0], true))
                .on(ACTION_UPDATE_DESTINATION_MD, args -> handleDestinationChange(args[0], false))
                .on(ACTION_RATING, args -> handleRatingUpdate(args[0]))
                .on(ACTION_COMPLETE_CC, args -> {
                    try {
                        JSONObject json = (JSONObject) args[0];
                        // Here the push is handled first and acknowledged afterwards, so a
                        // JSONException in handling means no ack is sent.
                        HandleServerAction.onCompleteCC(json.getJSONObject("info"), this, notificationManager);
                        sendAck(json.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_INCIDENT, args -> {
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        HandleServerAction.onIncident(jsonObject.getJSONObject("info"), this, notificationManager);
                        sendAck(jsonObject.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_EDIT_BOOK_CC, args -> handleBookEdited(args[0]))
                .on(ACTION_COMPLETE_RESULT, args -> {
                    // Every pending timeout is cancelled, not only the complete request's one. The
                    // event's second argument is 1 when the card-entry screen is in front and 2
                    // otherwise.
                    cancelTimer(null);
                    Context context = lifecycleTracker.getContext();
                    if (context instanceof InputCCActivity) {
                        eventBus.post(new PaymentCompleteEvent(args[0], 1));
                    } else {
                        eventBus.post(new PaymentCompleteEvent(args[0], 2));
                    }
                })
                .on(ACTION_COMPLETED_PAY_INPUT3DS, args -> {
                    // The 3DS result reaches the card-entry screen only while it is in front;
                    // otherwise it is dropped after the timers are cancelled.
                    cancelTimer(null);
                    Context context = lifecycleTracker.getContext();
                    if (context instanceof InputCCActivity) {
                        ((InputCCActivity) context).onPaymentComplete(new PaymentCompleteEvent(args[0], 2));
                    }
                })
                .on(ACTION_DUPLICATED_ACCOUNT, args -> {
                    // Flags the logout before disconnecting, so handleDisconnect does not report
                    // errors. The UI is told first, then stored data is wiped.
                    isAuthenticate = false;
                    isLoggingOut = true;
                    eventBus.post(new SocketEvent(ACTION_DUPLICATED_ACCOUNT));
                    QUPService.clearAllUserInfo(this);
                    disconnect();
                })
                .on(ACTION_ACK, args -> handleChatReceipt(args[0]))
                .on(ACTION_NEW_INBOX, args -> {
                    try {
                        JSONObject msg = (JSONObject) args[0];
                        // The inbox push is acknowledged and the whole payload, envelope included,
                        // goes to HandleServerAction.
                        sendAck(msg.getString("id"));
                        HandleServerAction.handelPushNewInbox(args[0], this, notificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_END_SHIFT, args -> markDriverOnline())
                .on(ACTION_FORCE_UPDATE, args -> checkMinRevision(args[0]))
                .on(ACTION_CONTINUE, args -> {
                    JSONObject jsonObject = (JSONObject) args[0];
                    try {
                        sendAck(jsonObject.getString("id"));
                        HandleServerAction.onContinueBook(jsonObject, this, notificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_ACCEPTED, args -> {
                    JSONObject json = (JSONObject) args[0];
                    try {
                        sendAck(json.getString("id"));
                        handleAccepted(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_DO_ANY_THING, args -> {
                    JSONObject json = (JSONObject) args[0];
                    try {
                        String action = json.getString("action");
                        // Only a kickOut command acts. Code "inActive" first disables the meter
                        // through stopMeter, which logs out afterwards; any other code, or none,
                        // logs out at once.
                        if (action.equals("kickOut")) {
                            isLoggingOut = true;
                            if (json.has("code")) {
                                String code = json.getString("code");
                                if (code.equals("inActive")) {
                                    stopMeter();
                                } else {
                                    handleKickOut(code);
                                }
                            } else {
                                handleKickOut((String) null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_CHANGE_CONFIG_DRV, args -> handleConfigChanged(args[0]))
                .on(ACTION_KICK_OUT_QUEUE, args -> handleQueueLeft(args[0]))
                .on(ACTION_EDIT_NOTE, args -> handleNoteUpdate(args[0]))
                .on(ACTION_CHANGE_SETTING_VT, args -> handleVehicleTypes(args[0].toString()))
                .on(ACTION_UNAVAILABLE, args -> {
                    // The driver is booked off locally with incoming jobs ignored; nothing is sent
                    // back to the server.
                    updateDriverStatus(ACTION_BOOK_OFF, true);
                })
                .on(ACTION_GET_TOKEN, args -> {
                    try {
                        JSONObject object = (JSONObject) args[0];
                        // The map token is stored only when the push carries code 1.
                        if (object.getInt("code") == 1) {
                            DeviceDB.getInstance(this).addMapToken(object.getString("tokenMapProvider"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .on(CHANGE_SETTING_PAYMENT, args -> {
                    Gson gson = new Gson();
                    // The whole payload is parsed as FleetInfo, but only its clearance houses are
                    // stored as the payment methods.
                    FleetInfo fleetInfo = gson.fromJson(args[0].toString(), FleetInfo.class);
                    SqlPersistentStore.getInstance(this).addPaymentMethods(fleetInfo.getPaymentClearanceHouses());
                })
                .on(ACTION_NOT_ME, args -> {
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        // A wrong-passenger push is acknowledged first and its "info" body
                        // handled.
                        sendAck(jsonObject.getString("id"));
                        HandleServerAction.onWrongPax(jsonObject.getJSONObject("info"), this, notificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .on(ACTION_AIRLINE_NOTIFICATION, args -> {
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        // Flight notices are acknowledged and the whole payload, envelope
                        // included, is handled.
                        sendAck(jsonObject.getString("id"));
                        HandleServerAction.onNotificationFlight(jsonObject, this, notificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
        // Connecting after every listener is in place means no early event is lost.
        socket.connect();
    }

    private void handleKickOut(String currentAction) {
        // The UI is told first, then stored data is wiped. With no code, the password toggle
        // setting is written, and then the socket is disconnected.
        eventBus.post(new SocketEvent(ACTION_DO_ANY_THING, currentAction));
        clearAllUserInfo(this);
        if (TextUtils.isEmpty(currentAction)) {
            DeviceDB.getInstance(this).addPasswordToggleSetting();
        }
        disconnect();
    }

    private void handleConfigChanged(Object args) {
        JSONObject jsonObject = (JSONObject) args;
        // Every field is required: one missing key throws, so nothing is saved and no config event
        // is posted. Leaving the queue is saved locally before the settings update.
        try {
            boolean carHailing = jsonObject.getBoolean("carHailing");
            boolean licensePlate = jsonObject.getBoolean("licensePlate");
            boolean standInQueue = jsonObject.getBoolean("standInQueue");
            boolean hardwareMeter = jsonObject.getBoolean("hardwareMeter");
            boolean format24Hour = jsonObject.getBoolean("format24Hour");
            int multipleOptions = jsonObject.getInt("multipleOptions");
            int googleAddress = jsonObject.getInt("googleAddress");
            JSONObject arriveObject = jsonObject.getJSONObject(ACTION_ARRIVE_JOB);
            int arrivedValue = arriveObject.getInt("value");
            boolean arrivedIsLimited = arriveObject.getBoolean("isLimited");
            boolean showEnterCard = jsonObject.getBoolean("showEnterCard");
            if (!standInQueue) {
                SqlPersistentStore.getInstance(this).setJoinQueue(false);
            }
            SqlPersistentStore.getInstance(this).updateConfigDrv(carHailing, licensePlate, standInQueue, hardwareMeter, multipleOptions, arrivedValue, arrivedIsLimited, googleAddress, format24Hour, showEnterCard);
            ChangeConfigEvent configEvent = new ChangeConfigEvent();
            eventBus.post(configEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks minimum required revision and forces reconnect if outdated.
     */
    private void checkMinRevision(Object args) {
        try {
            // When NumberUtils.isOlderVersion(minRevSupport, installed version) is true, a
            // reconnect event with code 7 is posted for the UI to act on.
            String minRevision = ((JSONObject) args).getString("minRevSupport");
            if (NumberUtils.isOlderVersion(minRevision, BuildConfig.VERSION_NAME)) {
                eventBus.post(new SocketEvent(Socket.EVENT_RECONNECT, 7));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOut(final QUpListener listener) {
        // The flag is set before the request, so the disconnect that follows a successful logout
        // is not reported as an error. The listener is called without a null check, before
        // cleanup, and on failure the flag is reset.
        isLoggingOut = true;
        callSocket(new RequestEvent(new JSONObject(), ACTION_LOG_OUT, (action, response) -> {
            listener.onSocketAbstractResponse(action, response);
            if (response.isSuccess()) {
            	deviceInfo = null;
                // On success every queue and timer is cleared before the wipe, so nothing queued
                // for this user is resent after a later sign-in.
                pendingRequests.clear();
                queuedBooks.clear();
                pendingOfferTimes.clear();
                cancelTimer(null);
                QUPService.clearAllUserInfo(this);
                disconnect();
            } else {
                isLoggingOut = false;
            }
        }));
    }

    private void reRegister(){
        // Registers again with the stored user after a reconnect. The reply only updates state and
        // posts bus events, because no screen is waiting for it.
        try{
            UserInfo userInfo = SqlPersistentStore.getInstance(this).getUserInfo();
            if(userInfo != null){
                JSONObject object = ServiceUtils.getJSONAuthorise(userInfo, this);
                object.put("verifyCode","1");
               // The listener is installed before emitting and removed on the first reply. No
               // timeout is armed, so a missing reply leaves the session unauthenticated until the
               // next connect or heartbeat reset.
               socket.on(ACTION_REGISTER, args -> {
                    socket.off(ACTION_REGISTER);
                    // The session counts as authenticated only once a register reply returns
                    // code 1; queued requests get flushed then.
                    JSONObject response = (JSONObject) args[0];
                    int returnCode;
                    try {
                        returnCode = response.getInt("returnCode");
                    }catch (Exception e){
                        // An unreadable code posts a reconnect event here and then falls to the
                        // default case with -1, which posts a second one carrying that code.
                        eventBus.post(new SocketEvent(Socket.EVENT_RECONNECT));
                        e.printStackTrace();
                        returnCode = -1;
                    }
                    switch (returnCode) {
                        case 1:
                            isAuthenticate = true;
                            flushPendingRequests();
                        	SignInResponse signInResponse = SignInResponse.get(response.toString());
                        	Operation operation = signInResponse.getOperation();
                            if (operation != null) {
                                SqlPersistentStore.getInstance(this).addOperation(operation);
                                // With no current booking on the server, the local booking and
                                // receipt are cleared and the chat and trip screens are closed, so
                                // the app does not show a trip that has ended.
                                if (operation.getCurrentBook() == null) {
                                    //clear current book
                                	SqlPersistentStore.getInstance(this).clearBook();
                                    //clear current receipt
                                	SqlPersistentStore.getInstance(this).clearReceipt();
                                    //close chat if any
                                    List<Class> listClosedClass = new ArrayList<>();
                                    listClosedClass.add(MessagesActivity.class);
                                    //close chat screen
                                    eventBus.post(new FinishEvent(listClosedClass));
                                    //close other screen
                                    eventBus.post(new TripEvent(6));
                                }
                            }
                            rvsSetting = signInResponse.getRvsSetting();
                            RVSSetting rvsSettingDB = SqlPersistentStore.getInstance(this).getRVSSetting();
                            // Driver info is fetched again only when stored settings are missing
                            // or changed, or payment methods are missing; its empty listener means
                            // the result is only stored.
                            if (rvsSettingDB == null || rvsSetting.isChanged(rvsSettingDB) || SqlPersistentStore.getInstance(this).getListPaymentMethod() == null) {
                                try {
                                    requestDriverInfo(loggedInUser, rvsSetting, (action, response1) -> {

                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            eventBus.post(new SocketEvent(Socket.EVENT_RECONNECT));
                            if (SqlPersistentStore.getInstance(this).isNotEmpty()) {
                                fetchMyTrips();
                            }
                            break;
                        case 10:
                            // Code 10 shows the server's message, then logs out as an intended
                            // disconnect.
                            isLoggingOut = true;
                            try {
                                eventBus.post(new SocketEvent(ACTION_SERVER_MSG, response.getString("msg")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            clearAllUserInfo(this);
                            disconnect();
                            break;
                        default:
                            eventBus.post(new SocketEvent(Socket.EVENT_RECONNECT, returnCode));
                            break;
                    }
                });
                try {
                    // A random request id is added for tracing; callSocket's receive log reads the
                    // same key from its requests.
                    object.put("x-request-id", UUID.randomUUID().toString());
                } catch (Throwable e) {
                }
                // The acknowledgement is ignored; the reply arrives on the ACTION_REGISTER
                // listener above.
                socket.emit(ACTION_REGISTER, new Object[]{object}, (Ack) args -> {

                });
            }else{
                // With no stored user there is nothing to register with; the UI gets a reconnect
                // event without a code.
                eventBus.post(new SocketEvent(Socket.EVENT_RECONNECT));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateDriverStatus(String status, boolean isIgnoreJob) {
        // Changes the driver status only locally: it is written to the store and posted so screens
        // update; the server is not told.
        Operation operation = new Operation();
        operation.setStatus(status);
        operation.setIsIgnoeJob(isIgnoreJob);
        SqlPersistentStore.getInstance(this).updateStatusDriver(operation.getStatus());
        eventBus.post(operation);
    }

    /**
     * Starts a timeout for the request; when it fires the request is retried
     * or, once retries are used up, reported as failed.
     */
    private synchronized void scheduleTimeout(final RequestEvent event, long timeout) {
        // Arms or re-arms the single timeout for the event's action, after cancelling any earlier
        // one. A retried event waits its own retry interval instead of the given timeout. On
        // firing, the request is either retried through callSocketAbstract or, once retries are
        // exhausted, dropped from the queue and reported.
        final QUpListener listener = event.getListener();
        final String action = event.getAction();
        cancelTimer(action);
        long delay = event.hasRetry() ? event.getTimeRetry() : timeout;
        timeoutDisposables.put(action, Observable.timer(delay, TimeUnit.MILLISECONDS)
                .compose(Observables.apply())
                .subscribe(tick -> {
                    if (event.isOverRetry()) {
                        pendingRequests.remove(event);
                        if (event.getMode() != 1) {
                            // Mode 1 requests install no reply listener, and their names can match
                            // server-push listeners (for example cancel or complete), so removing
                            // listeners here would silence those pushes.
                            socket.off(action);
                        }
                        String data = event.getObject().toString();
                        String start = createdAt != null ? createdAt.toString() : null;
                        String end = destroyedAt != null ? destroyedAt.toString() : null;
                        // The $-labels are literal text; the error carries the payload, connection
                        // state, socket id and service times for the report.
                        AppResponse error = AppResponse.error(action, "Socket timeout $data: " + data + " $status " + socket.connected() + " $id " + socket.id() + " $create: " + start + " $destroy: " + end);
                        if (listener != null) {
                            listener.onSocketAbstractResponse(action, error);
                        }
                    } else {
                        // The event is marked as retried and sent again through
                        // callSocketAbstract, which re-queues it if the socket is still
                        // unauthenticated.
                        event.setRetry();
                        callSocketAbstract(event);
                    }
                }, throwable -> {
                    AppResponse error = AppResponse.error(action, throwable);
                    if (listener != null) {
                        listener.onSocketAbstractResponse(action, error);
                    }
                }));
    }

    /**
     * Cancels the timeout of one action, or of all actions when action is null.
     */
    public synchronized void cancelTimer(String action) {
        // A known action disposes only its own timer. A null action finds no entry and so disposes
        // and clears every timer. An unknown non-null action does nothing, and any exception is
        // swallowed.
        boolean empty = timeoutDisposables.isEmpty();
        try {
            if (!empty) {
                Disposable disposable = timeoutDisposables.get(action);
                if (disposable != null) {
                    disposable.dispose();
                    timeoutDisposables.remove(action);
                } else if (action == null) {
                    Observable.fromIterable(timeoutDisposables.values())
                            .forEachWhile(item -> {
                                item.dispose();
                                return true;
                            }, throwable -> {
                            });
                    timeoutDisposables.clear();
                }
            }
        } catch (Throwable e) {
        }
    }

    final void markDriverOnline() {
        // Writes status 2 locally and posts Operation(2), the same pair handleCancelResponse uses
        // when the driver is off shift; this runs on the end-shift push.
        SqlPersistentStore.getInstance(this).updateStatusDriver(2);
        eventBus.post(new Operation(2));
    }

    public void callSocketWithOutAuthenticate(RequestEvent event) {
        // Like callSocket but needs only a connected socket, for requests sent before sign-in. The
        // listener is called without a null check inside a catch-all that reports the failure. A
        // disconnected socket fails at once instead of queueing.
        final QUpListener listener = event.getListener();
        final String action = event.getAction();
        if (socket.connected()) {
            socket.on(action, args -> {
                socket.off(action);
                cancelTimer(action);
                try {
                    listener.onSocketAbstractResponse(action, AppResponse.success(args != null && args.length > 0 ? args[0] : null));
                } catch (Throwable e) {
                    ReportManager.writeEventReport(action, e);
                }
            });
            scheduleTimeout(event, 20000L);
            Object object = event.getObject();
            socket.emit(action, new Object[]{object}, event);
        } else if (listener != null) {
            listener.onSocketAbstractResponse(action, AppResponse.error(action, new Throwable("Socket not connected")));
        }
    }

    public void callSocketAbstract(RequestEvent event) {
        // Mode chooses the path: 1 to 3 are sending variants, 4 to 7 and 10 connection and session
        // steps, 11 to 17 local or hardware operations, and anything else a normal callSocket.
        // Modes 11 to 15 read the listener, object or action without null checks.
        switch (event.getMode()) {
            case 1:
                if (ACTION_SEND_MESSAGE.equals(event.getAction())) {
                    try {
                        // The chat id is recorded as waiting before sending, so an ack that
                        // arrives quickly finds it and the 8 s failure check has something to
                        // compare.
                        saveWaitingAckForChat(((JSONObject) event.getObject()).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callSocketWithoutOn(event);
                break;
            case 2:
                callSocketWithOutAuthenticate(event);
                break;
            case 3:
                callSocketWithoutError(event);
                break;
            case 4:
                connect(event, true);
                break;
            case 5:
                disconnect();
                break;
            case 6:
                registration(event);
                break;
            case 7:
                logOut(event.getListener());
                break;
            case 10:
                acceptLicence(event.getListener());
                break;
            case 11:
                // Answers at once with an empty success under "location"; nothing is sent.
                event.getListener().onSocketAbstractResponse("location", AppResponse.success(null));
                break;
            case 12:
                if (event.getObject() instanceof Book) {
                    callRemoveQueue((Book) event.getObject());
                }
                break;
            case 13:
                // For hardware modes the action field carries the device address or command data,
                // and the object carries the flag or command.
                connectHardware((Boolean) event.getObject(), event.getAction());
                break;
            case 14:
                disconnectHardware();
                break;
            case 15:
                requestHardware((String) event.getObject(), event.getAction());
                break;
            case 16:
                onConnectLocation();
                break;
            case 17:
                cancelTimer(null);
                break;
            default:
                callSocket(event);
                break;
        }
    }

    /**
     * Sends again every request that was queued while not authenticated.
     */
    final synchronized void flushPendingRequests() {
        // Iterates over a copy because callSocketAbstract can put events back into
        // pendingRequests. The remove filter makes each queued event go out at most once per
        // flush, and its 5 s queue timer is cancelled before resending.
        if (!pendingRequests.isEmpty()) {
            Observable.fromIterable(new HashSet<>(pendingRequests))
                    .filter(pendingRequests::remove)
                    .forEach(event -> {
                        cancelTimer(event.getAction());
                        callSocketAbstract(event);
                    });
        }
    }

    public void callSocket(RequestEvent event) {
        // Normal request path: needs a connected, authenticated socket, installs a one-shot reply
        // listener, arms a 20 s timeout and emits. Otherwise the event is queued with a 5 s timer,
        // so it is retried until the retries run out or a flush sends it.
        final QUpListener listener = event.getListener();
        final String action = event.getAction();
        final Object object = event.getObject();
        if (socket.connected() && isAuthenticate) {
            socket.on(action, args -> {
                // The first reply removes every listener for this event name, so two requests with
                // the same action in flight share one reply.
                socket.off(action);
                cancelTimer(action);
                if (listener != null) {
                    try {
                        listener.onSocketAbstractResponse(action, AppResponse.success(args != null && args.length > 0 ? args[0] : null));
                    } catch (Throwable e) {
                        ReportManager.writeEventReport(action, e);
                    }
                }
                try {
                    // The receive log needs a JSONObject with x-request-id; anything else throws
                    // and the log is skipped silently.
                    ReportManager.writeEventReport(action, "Socket receive $data " + ((JSONObject) object).getString("x-request-id"));
                    Log.i(tag, "Receive $action: " + action);
                } catch (Throwable e) {
                }
            });
            scheduleTimeout(event, 20000L);
            socket.emit(action, new Object[]{object}, event);
            try {
                ReportManager.writeEventReport(action, "Socket sent $data " + object.toString());
                Log.i(tag, "Sent $action: " + action);
            } catch (Throwable e) {
            }
        } else {
            // queue until the socket is authenticated again
            pendingRequests.remove(event);
            pendingRequests.add(event);
            scheduleTimeout(event, 5000L);
        }
    }

    public void callSocketWithoutError(RequestEvent event) {
        // Same as callSocket but with no timeout at all, used for location updates and status
        // reports. The reply listener is still one-shot.
        final QUpListener listener = event.getListener();
        final String action = event.getAction();
        final Object object = event.getObject();
        if (socket.connected() && isAuthenticate) {
            socket.on(action, args -> {
                socket.off(action);
                cancelTimer(action);
                if (listener != null) {
                    try {
                        listener.onSocketAbstractResponse(action, AppResponse.success(args != null && args.length > 0 ? args[0] : null));
                    } catch (Throwable e) {
                        ReportManager.writeEventReport(action, e);
                    }
                }
                Log.i(tag, "Receive $action: " + action);
            });
            socket.emit(action, new Object[]{object}, event);
            try {
                ReportManager.writeEventReport(action, "Socket sent $data " + object.toString());
                Log.i(tag, "Sent $action: " + action);
            } catch (Throwable e) {
            }
        } else {
            // Queued in mode 3 without a timer, so it is sent only by the next flush and never
            // reported as failed.
            event.setMode(3);
            pendingRequests.remove(event);
            pendingRequests.add(event);
        }
    }

    public void callSocketWithoutOn(RequestEvent event) {
        // Fire-and-forget: no reply listener, because replies come as server pushes (for example
        // cancelResult or completeResult, which cancel these timers). Only complete,
        // payForHardWare and cancel get a timeout.
        Object object = event.getObject();
        String action = event.getAction();
        if (socket.connected() && isAuthenticate) {
            switch (action) {
                case ACTION_COMPLETE:
                    try {
                        // Payment type selects how long to wait for the result push: type 2 waits
                        // 120000 ms, type 7 waits 600000 ms, any other type 20000 ms. A missing
                        // paymentType throws, so no timeout is armed, but the request is still
                        // sent.
                        switch (((JSONObject) object).getInt("paymentType")) {
                            case 2:
                                scheduleTimeout(event, 120000L);
                                break;
                            case 7:
                                scheduleTimeout(event, 600000L);
                                break;
                            default:
                                scheduleTimeout(event, 20000L);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_PAY_HARDWARE:
                    scheduleTimeout(event, 20000L);
                    break;
                case ACTION_CANCEL_JOB:
                    scheduleTimeout(event, 20000L);
                    break;
                default:
                    break;
            }
            socket.emit(action, new Object[]{object}, event);
            try {
                ReportManager.writeEventReport(action, "Socket sent $data " + object.toString());
                Log.i(tag, "Sent $action: " + action);
            } catch (Throwable e) {
            }
        } else {
            // Queued in mode 1 so the flush resends it through this method, with a 5 s timer that
            // retries it until sent or exhausted.
            event.setMode(1);
            pendingRequests.remove(event);
            pendingRequests.add(event);
            scheduleTimeout(event, 5000L);
        }
    }

    public void acceptLicence(final QUpListener listener) {
        // Authenticates without waiting for a register reply, since code 19 already signed the
        // driver in pending the agreement. The agreement reply reaches the listener only on
        // failure; success is reported by requestDriverInfo, which runs at once and fails with an
        // NPE caught nowhere if loggedInUser is null.
        isAuthenticate = true;
        flushPendingRequests();
        callSocket(new RequestEvent(new Object(), ACTION_AGREEMENT, (action, response) -> {
            if (!response.isSuccess()) {
                listener.onSocketAbstractResponse(action, response);
            }
        }));
        try {
            requestDriverInfo(loggedInUser, rvsSetting, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void onAuthenticated() {
        // Runs after every completed sign-in: it sends the current position and the meter status
        // if that changed.
        sendCurrentLocation();
        sendHardwareStatus();
    }

    private void sendCurrentLocation() {
        // A null current location throws inside the try and nothing is sent. Unlike
        // onLocationChanged, no booking ids are appended.
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(getCurrentLocation().getLatitude());
            jsonArray.put(getCurrentLocation().getLongitude());
            callSocketWithoutError(new RequestEvent(jsonArray, ACTION_UPDATE_LOCATION, null));
        } catch (Exception e) {
        }
    }

    final void requestDriverInfo(final UserInfo userInfo, final RVSSetting setting, final QUpListener listener) throws JSONException {
        // Asks for the driver's profile by userId and fleetId through callSocket. A failure is
        // forwarded to the listener; a success stores the data, reconnects the meter and calls
        // onAuthenticated.
        JSONObject object = new JSONObject();
        object.put("userId", userInfo.getUserId());
        object.put("fleetId", userInfo.getFleetId());
        callSocket(new RequestEvent(object, ACTION_DRIVER_INFO, (action, response) -> {
            if (!response.isSuccess()) {
                if (listener != null) {
                    listener.onSocketAbstractResponse(action, response);
                }
            } else {
                socket.off(action);
                UserInfoResponse infoResponse = UserInfoResponse.get(response.getModel());
                FleetInfo fleetInfo = infoResponse.getFleetInfo();
                // Reconnects the meter when the fleet uses one, the same way the sign-in fast path
                // does.
                if (fleetInfo.isHardwareMeter()) {
                    if (DeviceDB.getInstance(this).isHWPulsar()) {
                        String address = DeviceDB.getInstance(this).getHWAddress();
                        if (!TextUtils.isEmpty(address)) {
                            connectHardware(true, address);
                        }
                    } else if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                        BtMessageFactory.enableMeter();
                    }
                }
                UserInfo driverInfo = infoResponse.getUserInfo();
                // The reply's user info is completed with the identity fields of the user passed
                // in, so the stored driver keeps the token and password that were used to sign in.
                driverInfo.setUserId(userInfo.getUserId());
                driverInfo.setDeviceToken(userInfo.getDeviceToken());
                driverInfo.setPassword(userInfo.getPassword());
                driverInfo.setFleetId(userInfo.getFleetId());
                driverInfo.setPhoneFormat(userInfo.getPhoneFormat());
                Operation operation = infoResponse.getOperation();
                // Profile, vehicle types, fleet and settings are stored, and returnCode 1 is
                // reported, only when the reply carries an operation; without one the listener
                // gets nothing, but onAuthenticated still runs.
                if (operation != null) {
                    SqlPersistentStore.getInstance(this).addOperation(operation);
                    List<VehicleType> vehicleTypes = infoResponse.getVehicleTypes();
                    if (vehicleTypes != null && !vehicleTypes.isEmpty()) {
                        SqlPersistentStore.getInstance(this).addVehicleType(vehicleTypes);
                    }
                    SqlPersistentStore.getInstance(this).addFleetInfo(fleetInfo);
                    SqlPersistentStore.getInstance(this).addDriverInfo(driverInfo);
                    SqlPersistentStore.getInstance(this).addRVSSetting(setting);
                    if (listener != null) {
                        try {
                            listener.onSocketAbstractResponse(action, AppResponse.success(new JSONObject().put("returnCode", 1).put("currentRev", currentRevision)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                onAuthenticated();
            }
        }));
    }

    /**
     * Mails the tracked GPS points of a finished booking.
     */
    public void onDropOff(String start, String end, List<LatLng> route, String suffix, String bookId) {
        // Runs only when the stored server equals the fixed server string the constructor also
        // uses; any exception, such as an unknown booking, is printed and no mail is sent.
        if ("https://dispatch.example:443".equals(DeviceDB.getInstance(this).getServer())) {
            try {
                Book booking = SqlPersistentStore.getInstance(this).getBooking(bookId);
                StringBuilder builder = new StringBuilder();
                Location currentLocation = getCurrentLocation();
                String gpsInfo = "GPS Tracking : " + new Date().toGMTString() + " , CurrentLocation: "
                        + currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                String bookInfo = "User: " + SqlPersistentStore.getInstance(this).getUserInfo().getUserId() + ", Book Id: "
                        + booking.getBookId() + "\nFrom :" + booking.getPickup().getAddress() + ", Start: " + start
                        + ", End: " + end;
                // Prefers the points tracked for this booking, each with age_ms_for_track and its
                // accuracy; the given route is used only when nothing at all is tracked.
                if (trackingLocations != null && !trackingLocations.isEmpty()) {
                    for (Location location : trackingLocations.get(bookId)) {
                        builder.append(location.getLatitude()).append(",").append(location.getLongitude())
                                .append(" | Age :").append(age_ms_for_track(location)).append(" | Accuracy:")
                                .append(location.getAccuracy()).append(" \n");
                    }
                } else if (route != null && route.size() > 0) {
                    for (LatLng point : route) {
                        builder.append(point.toString()).append("\n");
                    }
                }
                new Mail("[DriverApp 2.0] GPS Tracking BookId #" + booking.getBookId() + " -" + suffix)
                        .sendEmail("Revision : 30030;\n" + bookInfo + ";\n" + gpsInfo + ";\n" + builder, "gps_report@mail.example",
                        this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleBookAssigned(Object args, boolean isAssignedJob) {
        // Routes a new offer. Offers without a pickUpTime (immediate) queue in queuedBooks;
        // reservations go to pendingOfferTimes with the time they were shown. Assigned jobs also
        // get a reminder and an update event first.
        Book book = Book.get((JSONObject) args);
        if (book != null) {
            reportRequestJob(book.getBookId());
            book.setAssignedJob(isAssignedJob);
            if (isAssignedJob) {
                HandleServerAction.addRemind(this, book);
                book.setUpdateStatus(2);
                UpdateBookEvent event = new UpdateBookEvent(book);
                eventBus.post(event);
            }

            Context context = lifecycleTracker.getContext();
            if (TextUtils.isEmpty(book.getPickUpTime())) { // now
                // Immediate offer, no reservation showing: shown at once if nothing is queued,
                // queued behind the current offer while RequestActivity is in front, otherwise the
                // stale queue is cleared and this one shown.
                if (pendingOfferTimes.isEmpty()) {
                    if (queuedBooks.isEmpty()) {
                        enqueueBook(book, true);
                    } else if (context instanceof RequestActivity) {
                        queuedBooks.add(book);
                    } else {
                        queuedBooks.clear();
                        enqueueBook(book, true);
                    }
                } else if (context instanceof RequestActivity) {
                    long currentTime = System.currentTimeMillis();
                    Observable.fromIterable(pendingOfferTimes.entrySet())
                            .filter(now -> now.getValue() != 0)
                            .forEachWhile(now -> {
                                // Remaining time of the shown reservation is its offerInterval
                                // minus the time since it was shown. If the new offer's interval
                                // exceeds that by no more than 10000 ms, it is declined with busy;
                                // otherwise it is queued with the difference as its interval.
                                // Example: 30000 shown 12000 ms ago leaves 18000; a new 25000
                                // gives 7000, so busy.
                                final long timeout = Long.parseLong(now.getKey().getOfferInterval()) - (currentTime - now.getValue());
                                final long timeout2 = Long.parseLong(book.getOfferInterval());
                                if (timeout2 - timeout <= 10000) { // not show current book
                                    callSocketWithoutOn(new RequestEvent(book.getBookId(), ACTION_BUSY, null));
                                    return true;
                                }
                                book.setOfferInterval(String.valueOf(timeout2 - timeout));
                                queuedBooks.add(book);
                                return true;
                            }, throwable -> AppResponse.error(ACTION_REQUEST_JOB, throwable));
                } else {
                    // Reservations exist but the request screen is not in front, so they are
                    // dropped and the new immediate offer is shown.
                    pendingOfferTimes.clear();
                    enqueueBook(book, true);
                }
            } else { // booked
                // A reservation already in the store is ignored; otherwise the server is sent the
                // bookId on ACTION_REQUEST_JOB before it is shown.
                if (SqlPersistentStore.getInstance(this).hasBook(book.getBookId())) {
                    // already have this booking -> return, ignore
                    return;
                }

                try {
                    callSocketWithoutOn(new RequestEvent(new JSONObject().put("bookId", book.getBookId()), ACTION_REQUEST_JOB, null));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reservation is shown only if nothing is pending, ignored while the request
                // screen is up, and otherwise replaces everything pending.
                if (pendingOfferTimes.isEmpty() && queuedBooks.isEmpty()) {
                    enqueueBook(book, false);
                } else if (context instanceof RequestActivity) {
                    // ignore current booking, do nothing
                } else {
                    pendingOfferTimes.clear();
                    queuedBooks.clear();
                    enqueueBook(book, false);
                }
            }
        }
    }

    public void callRemoveQueue(Book book) {
        // The finished offer is removed from the collection its type belongs to. If it was not
        // there, both collections are cleared, so nothing stale is shown next.
        boolean removed = TextUtils.isEmpty(book.getPickUpTime()) ? queuedBooks.remove(book) : pendingOfferTimes.remove(book) != null;
        if (!removed) { // ignore current booking, show next booking
            pendingOfferTimes.clear();
            queuedBooks.clear();
        }
        // Shows the next offer: one queued immediate offer, else one reservation, which is taken
        // out and re-added with a new shown time. HashSet and HashMap iteration order is not
        // defined, so which one comes next is not fixed.
        if (!queuedBooks.isEmpty()) {
            for (Book now : queuedBooks) {
                enqueueBook(now, true);
                break;
            }
        } else if (!pendingOfferTimes.isEmpty()) {
            for (Map.Entry<Book, Long> entry : pendingOfferTimes.entrySet()) {
                pendingOfferTimes.remove(entry.getKey());
                enqueueBook(entry.getKey(), false);
                break;
            }
        }
    }

    private void enqueueBook(Book book, boolean isRequest) {
        // Stores the booking, records it as showing and closes the chat screen. RequestActivity
        // needs FLAG_ACTIVITY_NEW_TASK because it is started from a service context; CLEAR_TOP
        // reuses an open request screen.
        SqlPersistentStore.getInstance(this).addBook(book);
        if (isRequest) {
            queuedBooks.add(book);
        } else {
            pendingOfferTimes.put(book, System.currentTimeMillis());
        }
        List<Class> listClosedClass = new ArrayList<>();
        listClosedClass.add(MessagesActivity.class);
        eventBus.post(new FinishEvent(listClosedClass));
        Intent intent = new Intent(this, RequestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rq", book);
        startActivity(intent);
    }

    private void handleCancelResponse(Object args) {
        // The cancel request's timeout is cancelled. An off-shift driver is set to status 2
        // locally; return code 1 updates the stored booking, code 2 deletes it with its reminder,
        // and the code is always posted.
        cancelTimer(ACTION_CANCEL_JOB);
        final NoShowResponse response = NoShowResponse.get(args);
        if (!response.isOnShift()) {
            SqlPersistentStore.getInstance(this).updateStatusDriver(2);
            eventBus.post(new Operation(2));
        }
        switch (response.getReturnCode()) {
            case 1:
                SqlPersistentStore.getInstance(this).updateStatusAndCancel(response.getBookId(), 0, 1);
                break;
            case 2:
                final String bookId = response.getBookId();
                SqlPersistentStore.getInstance(this).deleteBook(bookId);
                HandleServerAction.deleteRemind(this, bookId);
                break;
        }
        eventBus.post(new CancelResultEvent(response.getReturnCode()));
    }

    private void handleRatingUpdate(Object args) {
        JSONObject object = (JSONObject) args;
        try {
            // Like and stars are each optional and stored only when present.
            if (object.has("like")) {
                boolean like = object.getBoolean("like");
                SqlPersistentStore.getInstance(this).updateLike(like);
            }
            if (object.has("stars")) {
                int star = object.getInt("stars");
                SqlPersistentStore.getInstance(this).updateStar(star);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPickUp(String bookID) {
        try {
            // Also moves lastLocation, the base point for onLocationChanged's jump filter. A new
            // tracking list replaces any earlier one for this booking; with no location the NPE is
            // caught and the list is not reset.
            lastLocation = getCurrentLocation();
            SqlPersistentStore.getInstance(this).updatePickUpLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
            trackingLocations.put(bookID, new ArrayList<>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void handleBookEdited(Object args) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            // Acknowledged before anything else, so even an edit for an unknown booking is acked.
            // Only fields present under dt.request change the stored booking.
            sendAck(jsonObject.getString("id"));
            jsonObject = jsonObject.getJSONObject("info");
            String bookId = jsonObject.getString("bookId");
            Book book = SqlPersistentStore.getInstance(this).getBooking(bookId);
            if (book != null) {
                JSONObject dt = jsonObject.getJSONObject("dt");
                if (dt.has("request")) {
                    JSONObject request = dt.getJSONObject("request");
                    if (request.has("destination")) {
                        book.setDestination(BookingLocation.get(request.get("destination")));
                    }
                    if (request.has("pickup")) {
                        book.setPickup(BookingLocation.get(request.get("pickup")));
                    }
                    if (request.has("pickUpTime")) {
                        book.setPickUpTime(request.getString("pickUpTime"));
                    }
                    if (request.has("vehicleTypeRequest")) {
                        book.setVehicleType(request.getString("vehicleTypeRequest"));
                    }
                    if (request.has("note")) {
                        book.setNote(request.getString("note"));
                    }
                }
                String message = getString(R.string.edit_booking_by_cc, bookId);
                SqlPersistentStore.getInstance(this).updateBook(book);
                eventBus.post(new TripEvent(book, 4));
                notificationManager.pushNotificationBook(message, book);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void handleNoteUpdate(Object args) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            String bookId = jsonObject.getString("bookId");
            Book book = SqlPersistentStore.getInstance(this).getBooking(bookId);
            if (book != null) {
                // Only known bookings change; the update event carries continue flag 4 for the
                // trip screens.
                book.setNote(jsonObject.getString("note"));
                SqlPersistentStore.getInstance(this).updateNote(bookId, jsonObject.getString("note"));
                UpdateBookEvent updateBookEvent = new UpdateBookEvent(book);
                updateBookEvent.setIsContinue(4);
                eventBus.post(updateBookEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleAccepted(JSONObject jsonObject) throws JSONException {
        // After HandleServerAction handles the accepted job, the booking leaves pendingOfferTimes
        // so it is not offered again.
        HandleServerAction.onAccepted(jsonObject, this, notificationManager);
        removePendingOffer(jsonObject);
    }

    private void removePendingOffer(JSONObject jsonObject) throws JSONException {
        if (!pendingOfferTimes.isEmpty()) {
            // Iterates over a copy so entries can be removed, and removes every reservation whose
            // bookId matches.
            for (Map.Entry<Book, Long> now : new HashMap<>(pendingOfferTimes).entrySet()) {
                if (now.getKey().getBookId().equals(jsonObject.getString("bookId"))) {
                    pendingOfferTimes.remove(now.getKey());
                }
            }
        }
    }

    /**
     * Marks a sent chat message as delivered when the server acknowledges it.
     */
    final void handleChatReceipt(Object args) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            String id = jsonObject.getString("id");
            // Chat ids are split on "-": the first part must be "chat" and the second is the
            // booking id, so "chat-B12-7" marks a message of booking B12. Only the first ack for
            // an id still waiting moves it to delivered; an ack after the 8 s timeout is ignored.
            String[] parts = id.split("-");
            switch (parts[0]) {
                case "chat":
                    if (checkExistedPacketForChat(id) == 1) {
                        SqlPersistentStore.getInstance(this).updateMessageStatus(id, 1);
                        Message message = new Message(parts[1], id, true, null, null, 1);
                        eventBus.post(message);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Location getCurrentLocation() {
        // Without fine-location permission this always returns null. A Tencent fix, once any has
        // arrived, wins; otherwise the fused last location is used if the client is connected, and
        // a disconnected client is asked to connect and null is returned this time.
        Location location = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (tencentLocation != null) {
                location = tencentLocation;
            } else {
                if (!googleApiClient.isConnecting()) {
                    if (!googleApiClient.isConnected()) {
                        googleApiClient.connect();
                    } else {
                        location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    }
                }
            }
        }
        return location;
    }

    final void handleDestinationChange(Object args, boolean isFromPassenger) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            String bookId = jsonObject.getString("bookId");
            // Only known bookings change; the new destination is stored with its booking id,
            // posted with trip event 2 and announced with a message naming its source.
            Book book = SqlPersistentStore.getInstance(this).getBooking(bookId);
            if (book != null) {
                BookingLocation location = BookingLocation.get(jsonObject.get("destination"));
                location.setBookId(bookId);
                SqlPersistentStore.getInstance(this).updateDestination(bookId, location);
                eventBus.post(new TripEvent(location, 2));
                final String message = isFromPassenger
                        ? getString(R.string.destination_changed_by_customer)
                        : getString(R.string.destination_changed_by_dispatcher);
                notificationManager.pushNotificationBook(message, book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void handleIncomingMessage(Object args) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            String bookID = jsonObject.getString("bookId");
            // Messages for unknown bookings are dropped with no ack. Otherwise the message is
            // stored and posted, and the driver is shown the chat or notified.
            Book book = SqlPersistentStore.getInstance(this).getBooking(bookID);
            if (book != null) {
                String message = jsonObject.getString("body");
                String messageID = jsonObject.getString("id");

                Date chatDate = new Date();
                Date formatDate = DateUtils.formatDatePickUpTime(chatDate);
                String dateTime = DateUtils.formatDate(formatDate, this);
                final Message question = new Message(bookID, messageID, false, message, dateTime, 1);
                SqlPersistentStore.getInstance(this).addMessageReceiver(question, bookID);
                eventBus.post(question);
                // The chat screen opens on its own only when the app is visible and the device is
                // locked; a chat already open for another booking gets a notification instead.
                if (DeviceUtils.isAppVisible(this) && DeviceUtils.isDeviceLocked(this)) {
                    // Go to chat screen only if phone is locked
                    Context currentContext = lifecycleTracker.getContext();
                    if (!(currentContext instanceof MessagesActivity)) {
                        Intent intent = new Intent(this, MessagesActivity.class);
                        intent.putExtra("bookId", bookID);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        String fromBookId = ((MessagesActivity) currentContext).getBook().getBookId();
                        if (!bookID.equals(fromBookId)) {
                            notificationManager.pushNotificationMessage(message, bookID);
                        }
                    }
                } else {
                    notificationManager.pushNotificationMessage(message, bookID);
                }
                // send ack receipt to dispatcher
                final JSONObject object = ServiceUtils.getJSONSendMessage(book.getPsgUserId(), book.getPsgFleetId()
                        , book.getBookId(), book.getPsgPhone(), null, messageID, book.getBookFrom());
                callSocketWithoutOn(new RequestEvent(object, ACTION_ACK, null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void handleQueueLeft(Object args) {
        // The server removed the driver from the queue, so the local flag is cleared and config
        // listeners refresh.
        SqlPersistentStore.getInstance(this).setJoinQueue(false);
        ChangeConfigEvent configEvent = new ChangeConfigEvent();
        eventBus.post(configEvent);
    }

    private void handleVehicleTypes(String jsonObject) {
        Gson gson = new Gson();
        // The payload is a JSON array of vehicle types, parsed with a TypeToken and stored in
        // place of the old list.
        List<VehicleType> listVehicleType = gson.fromJson(jsonObject, new TypeToken<List<VehicleType>>() {}.getType());
        SqlPersistentStore.getInstance(this).addVehicleType(listVehicleType);
        ChangeConfigEvent configEvent = new ChangeConfigEvent();
        eventBus.post(configEvent);
    }

    private void sendAck(String id) {
        // Acks go out fire-and-forget and wait in the queue if the socket is not authenticated.
        callSocketWithoutOn(new RequestEvent(id, ACTION_ACK, null));
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Location updates need fine-location permission; without it the client stays connected
        // but silent.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }

        if ("flavorone".equalsIgnoreCase("flavorthree") || "flavorone".equalsIgnoreCase("flavorthreemobile")) {
            startKingcomDevice();
        }

        // With the hardware-meter setting on, the Galsaren meter service starts only when an
        // address is stored. Receivers are removed before being added, so repeated connections
        // never register them twice.
        if (SqlPersistentStore.getInstance(this).getHardwareMeter()) {
            if (BtMeterApplication.getAppInstance().getStoredMeterAddress() != null && BtMeterApplication.getAppInstance().getStoredMeterAddress().length() > 0) {
                BtMeterApplication.getAppInstance().startMeterService();
            }
            BtMessageFactory.init(this);
            unregisterLocalReceiver(meterStatusReceiver);
            unregisterLocalReceiver(connectionReceiver);
            unregisterLocalReceiver(meterStateReceiver);
            registerLocalReceiver(meterStatusReceiver, new IntentFilter("galsaren.receivedMeterStatus"));
            registerLocalReceiver(connectionReceiver , new IntentFilter("galsaren.connectionChanged"));
            registerLocalReceiver(meterStateReceiver, new IntentFilter("galsaren.receivedMeterState"));
        }
    }

    public void onConnectLocation() {
        // If the client is not connected yet, it connects and onConnected then requests the
        // updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; onConnected requests updates again afterwards.
        googleApiClient.connect();
    }
    
    @Override
    public void onLocationChanged(Location location) {
        // A fix is processed only if it is the first one, or has moved more than 3 m and is under
        // 5000 ms old. Tracking points for bookings in status 3 are recorded before the jump
        // filter, so a rejected jump still lands in the emailed track.
        List<Book> myBookings = SqlPersistentStore.getInstance(this).getBook();
        float distance = lastLocation == null ? 0 : lastLocation.distanceTo(location);
        double receivedAgeMs = computeLocationAgeMs(location);
        boolean shouldProcess = lastLocation == null || (distance > 3  && receivedAgeMs < 5000);
        if (shouldProcess) {
            for (Book book : myBookings) {
                if (book != null && book.getStatus() == 3) {
                    ArrayList<Location> trackingLocation = trackingLocations.get(book.getBookId());
                    if (trackingLocation == null) {
                        trackingLocation = new ArrayList<>();
                        trackingLocations.put(book.getBookId(), trackingLocation);
                    }
                    trackingLocation.add(location);
                }
            }
            // Protection against GPS jumps: reject suspicious movements
            if (lastLocation != null) {
                if (distance > DISTANCE_JUMP_THRESHOLD_M) {
                    if (location.getAccuracy() <= 20) {
                        suspiciousJumpCount++;
                    }
                    // Inaccurate jumps (over 20 m) are always dropped because they never raise the
                    // count; the count is reset only when a fix is accepted.
                    if (suspiciousJumpCount < 3) {
                        return;
                    }
                }
            }

            suspiciousJumpCount = 0;
            lastLocation = location;
            try {
                // Sends latitude, longitude and the ids of bookings in status 2 or 3, only after
                // 20 m of movement since the last send. The fix is posted on the bus only when it
                // is sent.
                if (lastSentLocation == null || lastSentLocation.distanceTo(location) > 20){
                    try {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(location.getLatitude());
                        jsonArray.put(location.getLongitude());
                        Observable.fromIterable(myBookings)
                                .filter(book -> (book != null && book.getStatus() == 3)
                                        || (book != null && book.getStatus() == 2))
                                .forEach(book -> jsonArray.put(book.getBookId()));
                        callSocketWithoutError(new RequestEvent(jsonArray, ACTION_UPDATE_LOCATION, null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    lastSentLocation = location;
                    eventBus.post(location);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
	            // lastTrackedLocation is set to this fix inside the loop, so later bookings fail
	            // the 20 m test; each fix with accuracy under 50 m stores at most one tracking
	            // point.
	            Observable.fromIterable(myBookings)
	              .filter(book -> ((lastTrackedLocation == null || lastTrackedLocation.distanceTo(location) > 20)
	              && (book != null) && (book.getStatus() == 3) && location.getAccuracy() < 50))
	              .forEach(book -> {
	                  lastTrackedLocation = location;
	                  SqlPersistentStore.getInstance(this).addTrackingLocation(location.getLatitude(), location.getLongitude(), book.getBookId());
	              });
            } catch (Exception e) {
            	e.printStackTrace();
            }

            // Checks whether the fix is inside the area MathUtils.contains tests, and saves the
            // result to LocationDB only when it changes.
            final boolean isInChina = MathUtils.contains(this, new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
            if (this.isInChina == null || this.isInChina != isInChina) {
                this.isInChina = isInChina;
                LocationDB.getInstance(this).setIsInChina(isInChina);
            }
        }
    }
    
    /**
     * Counts accurate fixes beyond the jump threshold since the last accepted fix; three of them
     * make the next one accepted.
     */
    private int suspiciousJumpCount = 0;

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Tencent updates start only when the switch-map setting is on and Play services cannot be
        // repaired by the user; its fixes then feed onLocationChanged.
        boolean switchMap = SqlPersistentStore.getInstance(this).isSwitchMap();
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        // fall back to Tencent location updates
        if (switchMap && !instance.isUserResolvableError(connectionResult.getErrorCode())) {
            TencentLocationManager instanceTencent = TencentLocationManager.getInstance(this);
            instanceTencent.requestLocationUpdates(tencentLocationRequest, this);
        }
    }

    /**
     * Reservations being offered, mapped to the time they were shown in milliseconds. Read by
     * handleBookAssigned and removed by callRemoveQueue and removePendingOffer.
     */
    final HashMap<Book, Long> pendingOfferTimes = new HashMap<>();
    /**
     * One disposable timer per action name; only scheduleTimeout and cancelTimer, both
     * synchronized, change it.
     */
    private final HashMap<String, Disposable> timeoutDisposables = new HashMap<>();
    /**
     * Chat id to ack state: 0 waiting, 1 acked, -1 timed out.
     */
    private final HashMap<String, Integer> chatAckStatus = new HashMap<>();
    /**
     * Daemon timer, so it never keeps the process alive; onDestroy cancels it.
     */
    private final Timer chatAckTimer = new Timer(true);
    /**
     * Immediate offers waiting to be shown on RequestActivity.
     */
    final Set<Book> queuedBooks = new HashSet<>();
    /**
     * Fixes per booking id, filled while a booking is in status 3 and read by onDropOff.
     */
    private HashMap<String, ArrayList<Location>> trackingLocations = new HashMap<>();
    /**
     * Requests waiting for authentication; HashSet membership depends on RequestEvent's equals and
     * hashCode.
     */
    final Set<RequestEvent> pendingRequests = new HashSet<>();
    //polling counters for the hardware meter
    private int hwConnectPollCount;
    /**
     * Above zero while stopMeter's disable polling runs; the handler's "|AK" case reads it to end
     * the polling early.
     */
    private int hwDisconnectPollCount;
    
    public long age_ms_for_track(Location loc){
    	// Returns the fix's elapsed-realtime timestamp converted to milliseconds since boot.
    	// Example: 3,600,000,000,000 ns becomes 3,600,000 ms.
    	return loc.getElapsedRealtimeNanos() / 1000000L;
    }

    /**
	 * Computes the age of this (will-be) GPS location fix, in milliseconds.
	 * 
	 * @param loc
	 * Location object
	 * @return age, in milliseconds
	 */
    public long age_ms(Location loc){
    	// Returns the same value as computeLocationAgeMs.
    	return computeLocationAgeMs(loc);
    }
    
    @TargetApi(17)
    private long computeLocationAgeMs(Location loc) {
        // Uses the elapsed-realtime clock, so wall-clock changes do not affect the age. Example:
        // now 5,000,000,000 ns, fix 4,200,000,000 ns gives 800 ms.
        long nowNs =      SystemClock.elapsedRealtimeNanos();
        long fixNs =      loc.getElapsedRealtimeNanos();
        long ageMs =      (nowNs - fixNs) / 1000000L;
        return ageMs;
    }
    
    /*
	 * Age of the fix measured by wall clock time.
	 */
    private long computeWallClockAgeMs(Location loc) {
		// Wall-clock age: the current time minus the fix time in milliseconds. It can go negative
		// if the clock is set back.
		long nowMs = System.currentTimeMillis();
		long fixMs = loc.getTime();
		long ageMs = nowMs - fixMs;
		return ageMs;
	}

    public void disconnect() {
        // The disconnect event that follows runs handleDisconnect, which reports errors unless
        // isLoggingOut is set.
        socket.disconnect();
    }

    public synchronized void saveWaitingAckForChat(String id) {
        // Marks the chat id as waiting. diff works out to 8000 ms because startTime was read just
        // before, so the failure check runs 8 s after sending.
        chatAckStatus.put(id, 0);
        long startTime = System.currentTimeMillis();
        long diff = 8000 - (System.currentTimeMillis() - startTime);
        if (diff < 0) {
            diff = 0;
        }
        chatAckTimer.schedule(new QUPService.RequestTimerTaskForChat(id), diff);
    }

    /**
     * Runs on the chat timer's thread. If the ack has not arrived, the message is marked failed in
     * the store and a failed Message is posted, using the booking id from the second
     * dash-separated part of the id.
     */
    private class RequestTimerTaskForChat extends TimerTask {
        String id;

        RequestTimerTaskForChat(String id) {
            this.id = id;
        }

        @Override
        public void run() {
            //the packet does not receive from server yet
            if (checkPacketTimeoutForChat(id)) {
                // change status message to failed
                SqlPersistentStore.getInstance(QUPService.this).updateMessageStatus(id,0);
                String[] splitNumber = id.split("-");
                final String bookID = splitNumber[1];
                Message message = new Message(bookID,id, true, null, null, 0);
                eventBus.post(message);
            }
        }
    }

    public synchronized int checkExistedPacketForChat(String id) {
        // Linear scan for the id. Only a waiting entry (0) becomes acked (1) and returns 1; an
        // acked, timed-out or unknown id returns 0. Both checks are synchronized, so whichever of
        // ack and timeout comes first wins.
        try {
            for (Map.Entry<String, Integer> entry : chatAckStatus.entrySet()) {
                if (entry.getKey().equals(id)) {
                    // connecting ...
                    if (entry.getValue() == 0) {
                        entry.setValue(1);
                        return 1;
                    } else
                        return 0;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public synchronized boolean checkPacketTimeoutForChat(String id) {
        // Only a waiting entry becomes timed out (-1) and returns true; an id already acked
        // returns false, so a late failure never overwrites a delivery.
        try {
            for (Map.Entry<String, Integer> entry : chatAckStatus.entrySet()) {
                if (entry.getKey().equals(id)) {
                    // connecting ...
                    if (entry.getValue() == 0) {
                        entry.setValue(-1);
                        return true;
                    } else
                        return false;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onLocationChanged(TencentLocation tencentFix, int error, String reason) {
        // Converts the Tencent fix to an Android Location. Elapsed realtime is multiplied by
        // 1,000,000 from milliseconds to nanoseconds so the age check works. The error and reason
        // arguments are ignored, and the stored fix becomes getCurrentLocation's source from now
        // on.
        tencentLocation = new Location(tencentFix.getProvider());
        tencentLocation.setAccuracy(tencentFix.getAccuracy());
        tencentLocation.setLatitude(tencentFix.getLatitude());
        tencentLocation.setLongitude(tencentFix.getLongitude());
        tencentLocation.setBearing(tencentFix.getBearing());
        tencentLocation.setAltitude(tencentFix.getAltitude());
        tencentLocation.setElapsedRealtimeNanos(tencentFix.getElapsedRealtime() * 1000000L);
        onLocationChanged(tencentLocation);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    final void stopMeter() {
        // Acts only when the meter setting is on and a meter is connected (Pulsar state 3 or
        // Galsaren); otherwise the driver is logged out at once with code "inActive".
        if (SqlPersistentStore.getInstance(this).getHardwareMeter() && (getHardwareConnectionState() == 3 || BtMeterApplication.getAppInstance().isMeterConnected())) {
            if (getHardwareConnectionState() == 3) {
                // poll the disable command
                hwDisconnectPollCount = 1;
                hardwareStatusTimer = new Timer();
                hardwareStatusTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public synchronized void run() {
                        try {
                            if (hwDisconnectPollCount == 4) {
                                hwDisconnectPollCount = 0;
                                sendMeterDisabled(false);
                                cancel();
                            } else {
                                requestHardware("|CD", null);
                                hwDisconnectPollCount++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500, 2000);
            } else {
                try {
                    // The Galsaren meter is disabled directly; an exception is reported as a
                    // failed disable. Either way sendMeterDisabled logs the driver out.
                    BtMessageFactory.disableMeter();
                    sendMeterDisabled(true);
                } catch (Exception e) {
                    sendMeterDisabled(false);
                }
            }
        } else {
            // inActive, log out to server
            handleKickOut("inActive");
        }
    }

    private void sendMeterDisabled(boolean status){
        // Reports the disable result without a timeout, so when unauthenticated it waits for a
        // flush, then logs the driver out whatever the outcome.
        try {
            JSONObject json = new JSONObject();
            json.put("status",status);
            //report meter state to server
            callSocketWithoutError(new RequestEvent(json, ACTION_DISABLE_METER, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        handleKickOut("inActive");
    }

    private void startEnablePolling() {
        // Sends "|CE" at 500, 1500 and 2500 ms; at 3500 ms the count is 3 and the task cancels
        // itself. Each call creates a new Timer that is not stored.
        hwConnectPollCount = 0;
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                if (hwConnectPollCount == 3) {
                    cancel();
                } else {
                    requestHardware("|CE",null);
                    hwConnectPollCount++;
                }
            }
        }, 500, 1000);
    }

    public void requestHardware(String cmd, String data) {
        if (bluetoothConnector != null) {
            // Records the first three characters of the command, so the handler can tag the
            // meter's reply with it. Without a connector the command is silently dropped.
            lastHardwareCommand = cmd.substring(0, 3);
            bluetoothConnector.sendAsciiMessage(cmd);
        }
    }

    public int getHardwareConnectionState() {
        // Returns 0 when no connector exists; stopMeter and connectHardware treat state 3 as
        // connected.
        return bluetoothConnector != null ? bluetoothConnector.getState() : 0;
    }

    public String getHardwareName() {
        return bluetoothConnector != null ? bluetoothConnector.getName() : null;
    }

    public void connectHardware(boolean isStartApp, String address) {
        // true is the Pulsar path through BluetoothDeviceConnector: an already connected meter
        // only repeats the enable polling. false pairs a Galsaren meter: the address and name are
        // stored, the meter service is started and a connect broadcast is sent, with state changes
        // returning through handleConnectionChange.
        if (isStartApp) {
            if (bluetoothConnector != null && bluetoothConnector.getState() == 3) {
                startEnablePolling();
            } else {
                MessageHandlerImpl messageHandler = new MessageHandlerImpl(hardwareHandler);
                bluetoothConnector = new BluetoothDeviceConnector(messageHandler, address);
                bluetoothConnector.connect();
            }
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            final BluetoothDevice device = adapter.getRemoteDevice(address);
            if (address != null) {
                isMeterPairing = true;
                BtMeterApplication.getAppInstance().setStoredMeterAddress(address);
                BtMeterApplication.getAppInstance().setStoredDeviceName(device.getName());
                BtMeterApplication.getAppInstance().startMeterService();

                // Receivers are registered here only when no address is stored yet.
                if (TextUtils.isEmpty(DeviceDB.getInstance(this).getHWAddress())) {
                    BtMessageFactory.init(this);
                    registerLocalReceiver(meterStatusReceiver, new IntentFilter("galsaren.receivedMeterStatus"));
                    registerLocalReceiver(connectionReceiver, new IntentFilter("galsaren.connectionChanged"));
                    registerLocalReceiver(meterStateReceiver, new IntentFilter("galsaren.receivedMeterState"));
                }
                final Intent connectIntent = new Intent("galsaren.connect");
                connectIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(connectIntent);
            }
        }
    }

    public void disconnectHardware() {
        if (bluetoothConnector != null) bluetoothConnector.disconnect();
    }

    @Override
    public void onRideChanged(RideInfo rideInfo) {
        // Kingcom ride data is posted to the bus unchanged.
        eventBus.post(rideInfo);
    }

    @Override
    public void onCarChanged(CarInfo carInfo, String errorCode) {
        // The Kingcom error code "txghw_not_c" marks the meter disconnected and is forwarded as a
        // SocketEvent; any other code marks it connected and posts the car data. Either way the
        // status is reported if it changed.
        if (errorCode.equals("txghw_not_c")) {
            DriverActivity.currentHWStatus = false;
            eventBus.post(new SocketEvent("txghw_not_c"));
        } else {
            DriverActivity.currentHWStatus = true;
            eventBus.post(carInfo);
        }
        sendHardwareStatus();
    }
    
    /**
     * Last status the server confirmed. Null forces the next report; connect clears it for every
     * new socket.
     */
    Boolean lastSentHwStatus;
    private void sendHardwareStatus() {
    	// Reports only a change from the confirmed status. The cache updates only when the server
    	// replies with code 1, so a failed report is repeated on the next call.
    	if (lastSentHwStatus == null || (lastSentHwStatus.booleanValue() != DriverActivity.currentHWStatus)) {
    		try {
                JSONObject object = new JSONObject();
                object.put("status", DriverActivity.currentHWStatus);
                callSocket(new RequestEvent(object, ACTION_HM_STATUS, (action, response) -> {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = (JSONObject) response.getModel();
                        try {
                            if (jsonObject.getInt("code") == 1) {
                                lastSentHwStatus = jsonObject.getBoolean("status");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
    	}
    }

    /**
     * Timer of the disable polling; the handler's "|AK" case cancels it early.
     */
    private Timer hardwareStatusTimer;
    /**
     * First three characters of the last command sent, attached to meter replies.
     */
    private String lastHardwareCommand;

    public void animation() {

    }
    
    // ===========================================================
    // Heartbeat Thread Management
    // ===========================================================
    
    /**
     * Stops the heartbeat thread and wakes it if it is waiting.
     */
    private void stopHeartbeatThread() {
        // Sets the pause flag, interrupts a thread waiting on the lock so it returns, drops the
        // reference so the next start makes a new thread, and wakes any waiter.
        isHeartbeatPaused = true;
        
        // Interrupt the thread to wake it from wait
        if (heartbeatThread != null) {
        	try {
        		heartbeatThread.interrupt();
        	} catch (Throwable e) {
        		e.printStackTrace();
        	}
            heartbeatThread = null;
        }
        synchronized (threadLock) {
            threadLock.notifyAll();
        }
    }
    
    /**
     * Starts the heartbeat thread.
     * Only sends heartbeat when socket is connected and authenticated.
     */
    private void startHeartbeatThread() {
        // The thread beats every 12 s while connected and authenticated. If more than 45 s pass
        // without a reply it drops authentication, reconnects and ends. Example: last reply at
        // 100000 ms, check at 146000 ms, 46000 > 45000.
        isHeartbeatPaused = false;
        
        if (heartbeatThread == null) {
        	heartbeatThread = new Thread(() -> {
	            while (true) {
	            	synchronized (threadLock) {
	            		while (socket != null && socket.connected() && isAuthenticate) {
	            			long currentTime = System.currentTimeMillis();
	            			
	            			// Heartbeat timeout detection
	            			if (lastHeartbeatTime != 0 && (currentTime - lastHeartbeatTime) > RECONNECT_TIMEOUT_MS) {
	            				isAuthenticate = false;
	            				lastHeartbeatTime = 0;
	            				manualReconnect();
	            				return;
	            			}
	            			
	            			sendHeartbeat();
	            			
							try {
								threadLock.wait(12000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
	            		}
	            	}
	            	// After the inner loop ends, the outer loop goes round again unless the pause
	            	// flag is set.
	            	if(isHeartbeatPaused) break;
	            }
            });
        	heartbeatThread.start();
        }
        
        // Notify thread to continue
        synchronized (threadLock) {
        	// Wakes a waiting thread so a resumed connection sends a heartbeat at once rather than
        	// after up to 12 s.
        	threadLock.notifyAll();
        }
    }
    
    /**
     * Reconnects the socket and registers again with the stored user info.
     */
    final void manualReconnect() {
    	// Rebuilds the connection as a non-user start, so errors stay silent and connect events go
    	// to reRegister. lastDisconnectTime is recorded for the reconnect notification check, and
    	// without a stored user nothing happens.
    	Log.d(tag, "manualConnect");
    	final UserInfo userInfo = SqlPersistentStore.getInstance(this).getUserInfo();
        if (userInfo != null) {
            JSONObject object = ServiceUtils.getJSONAuthorise(userInfo, this);
            try {
                object.put("verifyCode", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastDisconnectTime = System.currentTimeMillis();
            final RequestEvent event = new RequestEvent(object, ACTION_REGISTER, null);
            event.setMode(4);
            connect(event, false);
        }
    }

    final void sendHeartbeat() {
    	// The first beat after a reset starts the silence clock. Both the "buzz" reply event and
    	// the emit acknowledgement refresh it; the reply listener is installed on each beat and
    	// removed on the first reply.
    	if (deviceInfo == null) {
    		deviceInfo = buildDeviceInfo();
    	}
    	if (lastHeartbeatTime == 0){
    		lastHeartbeatTime =  System.currentTimeMillis();
    	}
    	// Background thread callback
        socket.on("buzz", args -> {
            socket.off("buzz");
            lastHeartbeatTime =  System.currentTimeMillis();
        });
        
        // Emit with callback
    	socket.emit("buzz", new Object[]{deviceInfo}, (Ack) args -> {
            // Background thread callback
            lastHeartbeatTime =  System.currentTimeMillis();
        });
    }

    private JSONObject buildDeviceInfo() {
      // Fields that fail stop filling the object, and the partly filled object is still returned.
      JSONObject json = new JSONObject();
      try {
          json.put("ime", DeviceUtils.getDeviceId(this));
          json.put("rv", BuildConfig.VERSION_NAME);
          json.put("appName", "flavorone_d");
          json.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
          json.put("phone", SqlPersistentStore.getInstance(this).getFullPhone());
      } catch (Throwable e) {
          e.printStackTrace();
      }
      return json;
    }

    private void reportConnected() {
        // Starts the heartbeat, clears the no-connection notification and logs the connection with
        // driver and device identifiers; lookup failures leave those identifiers null.
        startHeartbeatThread();

        String ime = null;
        String account = null;
        String fleetId = null;
        String phone = null;

        try {
            fleetId = DeviceDB.getInstance(this).getFleetId();
            phone = SqlPersistentStore.getInstance(this).getFullPhone();
            account = SqlPersistentStore.getInstance(this).getUserId();
            ime = DeviceUtils.getDeviceId(this);
        } catch (Throwable e) {
            // squash
        }
        notificationManager.cancelConnection();
        String start = createdAt != null ? createdAt.toString() : null;
        String end = destroyedAt != null ? destroyedAt.toString() : null;
        String data = "Socket disconnect $data:  $status " + socket.connected() + " $id " + socket.id() + " $create: " + start + " $destroy: " + end;
        ReportManager.writeEventReport("connected", phone, account, fleetId, ime, data);
    }

    private void reportDisconnected() {
        // Records the disconnect time used by the reconnect notification check and stops the
        // heartbeat before logging.
        lastDisconnectTime = System.currentTimeMillis();
        stopHeartbeatThread();
        String ime = null;
        String account = null;
        String fleetId = null;
        String phone = null;
        try {
            fleetId = DeviceDB.getInstance(this).getFleetId();
            phone = SqlPersistentStore.getInstance(this).getFullPhone();
            account = SqlPersistentStore.getInstance(this).getUserId();
            ime = DeviceUtils.getDeviceId(this);
        } catch (Throwable e) {
            // squash
        }
        String start = createdAt != null ? createdAt.toString() : null;
        String end = destroyedAt != null ? destroyedAt.toString() : null;
        String data = "Socket disconnect $data:  $status " + socket.connected() + " $id " + socket.id() + " $create: " + start + " $destroy: " + end;
        ReportManager.writeEventReport("disconnected", phone, account, fleetId, ime, data);
    }

    private void reportRequestJob(String data) {
        // Logs each incoming offer's booking id with the driver and device identifiers and the
        // socket state.
        String ime = null;
        String account = null;
        String fleetId = null;
        String phone = null;

        try {
            fleetId = DeviceDB.getInstance(this).getFleetId();
            phone = SqlPersistentStore.getInstance(this).getFullPhone();
            account = SqlPersistentStore.getInstance(this).getUserId();
            ime = DeviceUtils.getDeviceId(this);
        } catch (Throwable e) {
            // squash
        }

        String start = createdAt != null ? createdAt.toString() : null;
        String end = destroyedAt != null ? destroyedAt.toString() : null;
        String eventData = "Socket requestJob $data: " + data + " $status " + socket.connected() + " $id " + socket.id() + " $create: " + start + " $destroy: " + end;
        ReportManager.writeEventReport(ACTION_REQUEST_JOB, phone, account, fleetId, ime, eventData);
    }

    /**
     * Log tag shared by every Log call in the service.
     */
    final String tag = QUPService.class.getSimpleName();
}
