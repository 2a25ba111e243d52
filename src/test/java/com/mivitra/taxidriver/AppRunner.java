package com.mivitra.taxidriver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivitra.mapserver.MapServer;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.standin.DispatchServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the system's part for the app under Robolectric, which only records what the app asks of
 * the system: it builds each started activity and service with its intent, delivers results, hands
 * the bound service to its clients, and runs the main looper while the app talks to the stand-ins.
 */
public class AppRunner {
    public final Application app = RuntimeEnvironment.getApplication();
    public final DispatchServer dispatch;
    public final MapServer maps;
    public boolean print;

    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent[]> resultRequests = new HashMap<>();
    private String lastScreen = "";
    private final Map<String, String> savedProperties = new HashMap<>();

    /** Starts the stand-ins and points the app at them through its own setting. */
    public AppRunner(String fleetId) throws Exception {
        freshInstall();
        dispatch = new DispatchServer().start();
        maps = new MapServer();
        DeviceDB.getInstance(app).addTestingInfo(dispatch.getUrl(), fleetId, 0, true, maps.url());
        // Google's maps host reaches the map server through the JVM's HTTPS proxy (127.* stays direct).
        String[][] jvm = {{"https.proxyHost", "127.0.0.1"}, {"https.proxyPort", String.valueOf(maps.proxyPort())},
                {"javax.net.ssl.trustStore", MapServer.KEYSTORE.getAbsolutePath()},
                {"javax.net.ssl.trustStorePassword", MapServer.PASSWORD}, {"javax.net.ssl.trustStoreType", "PKCS12"}};
        for (String[] p : jvm) {
            savedProperties.put(p[0], System.setProperty(p[0], p[1]));
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Binding with BIND_AUTO_CREATE creates the service: the screens bind to this instance.
        service(QUPService.class);
    }

    public void stop() throws Exception {
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            finish(c);
        }
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        dispatch.stop();
        maps.stop();
        savedProperties.forEach((k, v) -> {
            if (v == null) System.clearProperty(k); else System.setProperty(k, v);
        });
    }

    /** The launcher activity, as the home screen starts it. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        open(SplashActivity.class, intent);
        return front();
    }

    /** Types the phone and password on the sign-in screen in front and taps sign in. */
    public void signIn(String phone, String password) {
        Activity a = front();
        ((TextView) a.findViewById(R.id.phone)).setText(phone);
        ((TextView) a.findViewById(R.id.edtPassword)).setText(password);
        ((android.widget.CheckBox) a.findViewById(R.id.cbTerm)).setChecked(true);
        a.findViewById(R.id.btn_send).performClick();
        step();
        answerDialog(true);
    }

    /** Taps a button of the dialog on top: the positive one (yes, OK) or the negative one. */
    public void answerDialog(boolean positive) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int which = positive ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE;
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        step();
    }

    /** Swipes track 2 through the audio reader once it listens, half a second after its screen resumes. */
    public boolean swipe(String track) {
        // The reader's framed block: STX, header with the encrypted flag, the track, ETX.
        byte[] data = track.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] frame = new byte[10 + data.length + 1];
        frame[0] = 0x02;
        frame[3] = (byte) 0x80;
        System.arraycopy(data, 0, frame, 10, data.length);
        frame[frame.length - 1] = 0x03;
        return waitFor(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return IDTech.MSR.uniMag.uniMagReader.swipe(frame);
        }, 5000);
    }

    /** Launches the app and signs the stand-in's first driver in, as a new install would. */
    public Activity launchSignedIn() {
        launch();
        if (!waitForScreen(com.mivitra.taxidriver.client.feature.signin.SignInActivity.class, 20000)) {
            throw new AssertionError("no sign-in screen: " + screen());
        }
        signIn("2025550101", "secret1");
        if (!waitForScreen(com.mivitra.taxidriver.client.core.app.QUpMainActivity.class, 20000)) {
            throw new AssertionError("not signed in: " + screen() + dispatch.getReceived());
        }
        return front();
    }

    /** Feeds the device's position, as the GPS receiver would. */
    public void moveTo(double lat, double lng) {
        // A GPS receiver gives a fix a second at most: the location manager drops faster ones.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = services.get(type);
        if (c == null) {
            c = Robolectric.buildService(type).create();
            services.put(type, c);
            Intent bind = new Intent(app, type);
            // The system binds by the intent's component: each service answers for its own intent.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type), c.get().onBind(bind));
        }
        return (T) c.get();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until the condition holds; false when it does not within the time. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                step();
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public boolean waitForScreen(Class<? extends Activity> type, long millis) {
        return waitFor(() -> type.isInstance(front()), millis);
    }

    public boolean waitForFragment(Class<? extends Fragment> type, long millis) {
        return waitFor(() -> fragment(type) != null, millis);
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T fragment(Class<T> type) {
        Activity a = front();
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded()) {
                    return (T) f;
                }
            }
        }
        return null;
    }

    /** One turn of the system: the main looper, then what the app asked of the system. */
    public void step() {
        ShadowLooper.idleMainLooper();
        ShadowApplication instrumentation = shadowOf(app);
        Intent intent;
        while ((intent = instrumentation.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(componentClass(intent));
            if (c != null) {
                c.destroy();
            }
        }
        // Robolectric also records each bindService as a started service: those are not starts.
        int binds = instrumentation.getBoundServiceConnections().size() + instrumentation.getUnboundServiceConnections().size();
        int newBinds = binds - bindsSeen;
        bindsSeen = binds;
        while ((intent = instrumentation.getNextStartedService()) != null) {
            if (newBinds > 0 && intent.getAction() == null && intent.getExtras() == null) {
                newBinds--;
                continue;
            }
            Class<?> type = componentClass(intent);
            if (type != null && Service.class.isAssignableFrom(type)) {
                service(type.asSubclass(Service.class));
                services.get(type).withIntent(intent).startCommand(0, 1);
            }
        }
        ShadowActivity.IntentForResult started;
        while ((started = instrumentation.getNextStartedActivityForResult()) != null) {
            Class<?> type = componentClass(started.intent);
            if (type == null || !Activity.class.isAssignableFrom(type)) {
                otherApps.add(started.intent);
                continue; // another app's screen (settings, dialer, mail): not this app's to run
            }
            Activity caller = front();
            open(type.asSubclass(Activity.class), started.intent);
            if (started.requestCode >= 0 && caller != null) {
                resultRequests.put(front(), new Intent[] {started.intent});
                callers.put(front(), caller);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                finish(c);
            }
        }
        ShadowLooper.idleMainLooper();
        printScreen();
    }

    private final Map<Activity, Activity> callers = new HashMap<>();
    /** What the app asked other apps to show (the dialer, a map), oldest first. */
    public final List<Intent> otherApps = new ArrayList<>();
    private int bindsSeen;

    private void open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == type && !c.get().isFinishing()) {
                existing = c;
            }
        }
        boolean clearTop = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
        if (existing != null && clearTop) {
            while (front() != existing.get()) {
                finish(stack.get(stack.size() - 1));
            }
            if (reusedOnClearTop(existing.get(), intent)) {
                existing.newIntent(intent).resume();
                return;
            }
            // A standard activity under CLEAR_TOP without SINGLE_TOP is finished and made anew.
            finish(existing);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.add(c);
        c.setup();
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
    }

    private void finish(ActivityController<? extends Activity> c) {
        boolean wasFront = front() == c.get();
        Activity done = c.get();
        stack.remove(c);
        if (wasFront && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            Activity caller = callers.remove(done);
            if (caller == below.get() && resultRequests.containsKey(done)) {
                shadowOf(caller).receiveResult(resultRequests.get(done)[0],
                        shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            if (!below.get().isFinishing()) {
                below.restart().resume();
            }
        }
        resultRequests.remove(done);
        c.pause().stop().destroy();
    }

    private Class<?> componentClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** What is on the screen in front: the activity, its fragments and the visible texts. */
    public String screen() {
        Activity a = front();
        if (a == null) {
            return "(no screen)\n";
        }
        StringBuilder sb = new StringBuilder("=== ").append(a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isAdded()) {
                    sb.append(" / ").append(f.getClass().getSimpleName());
                }
            }
        }
        sb.append(" ===\n");
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private void printScreen() {
        if (!print) {
            return;
        }
        String s = screen();
        String head = s.substring(0, s.indexOf('\n'));
        if (!head.equals(lastScreen)) {
            lastScreen = head;
            System.out.println(s);
        }
    }

    // ---- push messages and notifications

    private boolean inBackground;

    /** The home button: the screen in front is paused and stopped, the app runs on behind. */
    public void toBackground() {
        if (!stack.isEmpty() && !inBackground) {
            stack.get(stack.size() - 1).pause().stop();
            inBackground = true;
        }
        step();
    }

    /** A push message from the messaging platform: the app's messaging service is handed it. */
    public void pushMessage(Map<String, String> data) {
        service(com.mivitra.taxidriver.client.feature.notification.NotificationService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        step();
    }

    /** The messaging platform makes the device a new push token and tells the app's service. */
    public void refreshPushToken() {
        service(com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.class);
        com.google.firebase.iid.FirebaseInstanceId.getInstance().refreshToken();
        step();
    }

    /** The notifications the app shows now. */
    public List<android.app.Notification> notifications() {
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** A tap on the notification: the system starts its content intent, the app comes to front. */
    public void tap(android.app.Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        if (inBackground) {
            stack.get(stack.size() - 1).restart().resume();
            inBackground = false;
        }
        open(componentClass(intent).asSubclass(Activity.class), intent);
        step();
    }

    /**
     * The process ends: the screens and services go and the socket closes, the stored data stays.
     * Then the launcher or the boot broadcast starts the app again.
     */
    public void kill() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            finish(c);
        }
        ServiceController<? extends Service> old = services.remove(QUPService.class);
        if (old != null) {
            ((QUPService) old.get()).disconnect();
        }
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        if (old != null) {
            old.destroy();
        }
        service(QUPService.class);
    }

    /** Taps the drawer row of the given menu id on the main screen (as QUpMainActivity's menu holds it). */
    public void openDrawerItem(int menuId) {
        Activity a = front();
        android.widget.ListView drawer = a.findViewById(R.id.left_drawer);
        int position = ((com.mivitra.taxidriver.client.core.menu.MenuAdapter) drawer.getAdapter()).getPositionById(menuId);
        if (position < 0) {
            throw new AssertionError("no drawer row " + menuId);
        }
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager();
        Fragment before = fragments.findFragmentById(R.id.content_frame);
        boolean shown = drawer.getCheckedItemPosition() == position;
        drawer.performItemClick(drawer.getChildCount() > position ? drawer.getChildAt(position) : null, position, position);
        step();
        // A new screen is swapped in after a hop through a background thread; exit swaps none.
        if (menuId != 8 && !shown) {
            waitFor(() -> fragments.findFragmentById(R.id.content_frame) != before, 5000);
        }
    }

    /**
     * Each test is a new install: the app's stores keep their open database in a static field,
     * which would otherwise carry the last test's data over.
     */
    private static void freshInstall() throws Exception {
        for (Class<?> type : new Class<?>[] {DeviceDB.class, com.mivitra.taxidriver.client.core.database.SqlPersistentStore.class,
                com.mivitra.mapprovider.database.LocationDB.class, QUPService.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The texts of the dialog on top, or "" when none is showing. */
    public String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * From the app's start to the receipt page of a dropped-off trip: signs in, books in, takes the
     * stand-in's booking 3101 and arrives, picks up and drops off through the trip screen's buttons.
     * The receipt tests run several trips in one start: a second start in the same test JVM leaves
     * the trip screens' taps unanswered (some static state of the app outlives the run).
     */
    public com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment toReceipt() {
        // Statics outlive a test as in a process that was not restarted: the trip flags an earlier
        // run's trip left set (they hide the pick-up page).
        try {
            java.lang.reflect.Field carStatus = com.mivitra.taxidriver.client.core.app.DriverActivity.class.getDeclaredField("lastCarStatus");
            carStatus.setAccessible(true);
            carStatus.set(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.mivitra.taxidriver.client.core.app.DriverActivity.isProcessingDropOff = false;
        com.mivitra.taxidriver.client.core.app.DriverActivity.isProcessingReceipt = false;
        com.mivitra.taxidriver.client.core.app.DriverActivity.carInfoTrip = null;
        dispatch.setOfferOnBookIn(0);
        launchSignedIn();
        java.util.function.Supplier<View> duty = () -> {
            View bar = ((android.support.v7.app.AppCompatActivity) front()).getSupportActionBar().getCustomView();
            return bar == null ? null : bar.findViewById(R.id.tvDutyStatus);
        };
        waitFor(() -> duty.get() != null, 10000);
        // The app's socket may drop and come back just after sign-in; a tap made meanwhile is lost.
        for (int i = 0; i < 3 && !"bookIn".equals(dispatch.getState().getDriverStatus("drv-1")); i++) {
            waitFor(() -> dispatch.isDriverConnected("drv-1"), 10000);
            duty.get().performClick();
            waitFor(() -> {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                return "bookIn".equals(dispatch.getState().getDriverStatus("drv-1"));
            }, 5000);
        }
        return trip("3101");
    }

    /** Takes the stand-in's booking through offer, arrival, pick-up and drop-off to its receipt page. */
    public com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment trip(String bookId) {
        arrive(bookId);
        tap(front().findViewById(R.id.btnPickUp));
        step();
        answerDialog(true);
        waitFor(() -> page(com.mivitra.taxidriver.client.feature.drop.DropOffFragment.class) != null, 10000);
        tap(front().findViewById(R.id.btnDropOff));
        step();
        answerDialog(true);
        if (!waitFor(() -> page(com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment.class) != null, 20000)) {
            throw new AssertionError("no receipt: " + screen() + dispatch.getReceived());
        }
        return page(com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment.class);
    }

    /** The stand-in offers the booking; the driver accepts it and arrives at the pick-up. */
    public void arrive(String bookId) {
        waitFor(() -> dispatch.offerJob("drv-1", bookId), 10000);
        if (!waitForScreen(com.mivitra.taxidriver.client.feature.request.RequestActivity.class, 10000)) {
            throw new AssertionError("no offer: " + screen() + dispatch.getReceived());
        }
        // As with the duty tap: an accept sent while the socket comes back is lost, so tap again.
        for (int i = 0; i < 3 && front() instanceof com.mivitra.taxidriver.client.feature.request.RequestActivity; i++) {
            waitFor(() -> dispatch.isDriverConnected("drv-1"), 10000);
            tap(front().findViewById(R.id.btnAcceptJob));
            waitFor(() -> {
                // The app's clock runs too, so its delayed reconnect can fire.
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                return page(com.mivitra.taxidriver.client.feature.pickup.PickUpFragment.class) != null;
            }, 5000);
        }
        if (!waitFor(() -> page(com.mivitra.taxidriver.client.feature.pickup.PickUpFragment.class) != null, 5000)) {
            throw new AssertionError("not accepted: " + screen() + dispatch.getReceived());
        }
        tap(front().findViewById(R.id.btnArrived));
        waitFor(() -> dispatch.getReceived().contains("arrive"), 10000);
    }

    /**
     * A tap. ButterKnife's click debounce is static and re-enabled by a post on the tapped view;
     * when that view's screen closes first (a done button), the post never runs and every later
     * debounced tap is dropped: the time a real device lets pass is given back here.
     */
    public void tap(View view) {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** A fragment of the screen in front, also among the fragments' own (a pager's pages). */
    public <T extends Fragment> T page(Class<T> type) {
        Activity a = front();
        return a instanceof FragmentActivity ? page(((FragmentActivity) a).getSupportFragmentManager(), type) : null;
    }

    private static <T extends Fragment> T page(android.support.v4.app.FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f.isAdded()) {
                T found = type.isInstance(f) ? type.cast(f) : page(f.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether CLEAR_TOP hands the intent to the existing instance: SINGLE_TOP or a non-standard launch mode. */
    private boolean reusedOnClearTop(Activity existing, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            return app.getPackageManager().getActivityInfo(existing.getComponentName(), 0).launchMode
                    != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
