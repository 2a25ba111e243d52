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

    /** Starts the stand-ins and points the app at them through its own setting. */
    public AppRunner(String fleetId) throws Exception {
        freshInstall();
        dispatch = new DispatchServer().start();
        maps = new MapServer();
        DeviceDB.getInstance(app).addTestingInfo(dispatch.getUrl(), fleetId, 0, true, maps.url());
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
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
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
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), c.get().onBind(bind));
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
        while ((intent = instrumentation.getNextStartedService()) != null) {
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
            return "(no screen)";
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
