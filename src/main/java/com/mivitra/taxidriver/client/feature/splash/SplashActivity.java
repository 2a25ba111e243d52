/*
 * Splash screen that decides where the driver goes when the app opens. On creation it asks for
 * exemption from battery optimizations and steps aside if another tracked activity is current. On
 * resume, when fine location is granted and the provider check passes, a single replaceable timer
 * runs updateStatusViews, which verifies the stored fleet code with the server and then either
 * starts QUPService or sends the driver to sign-in. Socket replies arrive in onSocketResponse,
 * whose returnCode picks a screen, a message or a retry dialog. Many of those branches first send
 * a disconnect request through the socket.
 */
package com.mivitra.taxidriver.client.feature.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.network.QUpWebServiceApi;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.app.LocationUtils;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends DriverActivity {
    /**
     * Holds the only pending delayed check; scheduleCheck replaces it and onPause disposes it, so
     * at most one check is waiting at a time.
     */
    private Disposable timerDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is invoked directly with a null intent, so its logic runs once at startup
        // without any broadcast being sent.
        NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
        networkChangeReceiver.onReceive(this, null);

        // isIgnoringBatteryOptimizations only exists from API 23, so the exemption request is
        // skipped on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            String packageName = getPackageName();
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package URI names this app as the one the system dialog should exempt.
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }

        // When the tracked context is another screen (not a request or splash screen), the splash
        // relaunches that activity's intent if its state is 5 and always finishes itself.
        Context context = lifecycleTracker.getContext();
        if (context != null && !(context instanceof RequestActivity) && !(context instanceof SplashActivity)) {
            // The cast requires any such tracked context to be a DriverActivity; any other type
            // throws ClassCastException here.
            DriverActivity activity = (DriverActivity) context;
            // back to activity before
            if (activity.getState() == 5) {
                startActivity(activity.getIntent());
            }
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.splash_activity;
    }

    /**
     * Disposing the old timer first keeps repeated calls from firing twice; for example,
     * scheduleCheck(3000) followed by scheduleCheck(1000) leaves only the 1000 ms timer.
     */
    private void scheduleCheck(long delay) {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        // No scheduler is given, so the single tick arrives on RxJava's computation scheduler
        // rather than the main thread.
        timerDisposable = Observable.timer(delay, TimeUnit.MILLISECONDS)
                .subscribe(
                        tick -> updateStatusViews(),
                        Throwable::printStackTrace
                );
    }

    final void updateStatusViews() {
        // With a stored fleet id the code is verified with the server before any routing; without
        // one the service is started directly.
        if (!TextUtils.isEmpty(DeviceDB.getInstance(SplashActivity.this).getFleetId())) {
            HashMap<String,Object> para = new HashMap<>();
            para.put("fleetId", DeviceDB.getInstance(SplashActivity.this).getFleetId());
            QUpWebServiceApi webServiceApi = QUpRestAdapter.createApi(SplashActivity.this, QUpWebServiceApi.class);
            // A network failure offers cancel, which finishes the splash, or retry, which
            // schedules this same check again after 1000 ms.
            webServiceApi.verifyFleetCode(para)
                    .compose(Observables.apply())
                    .subscribe(response -> {
                        // Only a non-null response with returnCode 200 counts as valid; anything
                        // else shows the invalid fleet code toast and leaves the splash open.
                        if (response != null && response.getReturnCode() == 200) {
                            UserInfo userInfo = SqlPersistentStore.getInstance(SplashActivity.this).getUserInfo();
                            // The saved password flag is read before the password and SMS settings
                            // are stored, so the comparison below uses the previous value.
                            boolean savedPasswordRequire = DeviceDB.getInstance(SplashActivity.this).isPasswordRequire();
                            DeviceDB.getInstance(SplashActivity.this).addPasswordSetting(response.isPassword());
                            DeviceDB.getInstance(SplashActivity.this).addSMSVerify(response.isSmsVerifyDriver());
                            // Example: saved flag false and server now returns true, so the values
                            // differ and the driver goes to sign-in with the password extra set to
                            // true.
                            if (userInfo != null
                                    && savedPasswordRequire == response.isPassword()) {
                                Intent intent = new Intent(SplashActivity.this, QUPService.class);
                                intent.putExtra("startByUser", true);
                                // The splash is not finished on this path; it remains until a
                                // later step closes it.
                                startService(intent);
                            } else {
                                // go to signin
                                Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
                                intent.putExtra("password", response.isPassword());
                                // CLEAR_TOP removes any activities above an existing sign-in
                                // instance so that sign-in is shown on top.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Messages.showToast(SplashActivity.this, R.string.error_input_fleet_code_invalid, false);
                        }
                    }, throwable ->
                            Messages.showMessageConfirm(SplashActivity.this, R.string.error_connection, R.string.cancel, R.string.try_again, () -> finish(), () -> scheduleCheck(1000)));
        } else {
            // No fleet id is stored, so the service is started without verification.
            Intent intent = new Intent(SplashActivity.this, QUPService.class);
            intent.putExtra("startByUser", true);
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without fine location permission nothing is scheduled on resume.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Request code 1170 must match the one checked in onActivityResult; when the provider
            // is available the check runs after 3000 ms.
            LocationUtils.isProviderEnabled(this, 1170, () -> scheduleCheck(3000));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the location prompt ends the app completely: the splash finishes, the service
        // is stopped and the process exits. Any other result schedules the check after 3000 ms.
        if (requestCode == 1170) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
                Intent service = new Intent(SplashActivity.this, QUPService.class);
                stopService(service);
                System.runFinalization();
                System.exit(0);
            } else {
                scheduleCheck(3000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops a check from firing while the screen is paused; onResume schedules
        // a fresh one.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the splash; it is not passed to the superclass.
        finish();
    }

    /**
     * Ask the socket to disconnect
     */
    final void getStatusLayout() {
        // Sends a "disconnect" request event with value 5 and no payload through the socket.
        callSocket(new RequestEvent("disconnect", 5, null));
    }

    @Override
    public void onSocketResponse(String event, AppResponse res) {
        try {
            // The model must be a JSONObject holding returnCode; a missing key throws
            // JSONException, which is only printed, so no navigation happens.
            JSONObject objData = (JSONObject) res.getModel();
            int returnCode = objData.getInt("returnCode");
            switch (returnCode) {
                case 0:
                    // server unavailable
                    getStatusLayout();
                    Messages.showMessage(SplashActivity.this, R.string.server_unavailable, () -> finish());
                    break;
                case 6:
                    // maintenance mode
                    getStatusLayout();
                    Messages.showMessage(SplashActivity.this, R.string.server_maintenance, () -> finish());
                    break;
                case 1:
                    // check version
                    String rev = objData.getString("currentRev");
                    // Older than this build opens the update screen once unless the reminder was
                    // already shown; otherwise the flow continues to car selection or the main
                    // screen.
                    boolean isOlder = NumberUtils.isOlderVersion(rev, BuildConfig.VERSION_NAME);
                    if (isOlder && !DeviceDB.getInstance(SplashActivity.this).isUpdateAppReminded()) {
                        Intent intent = new Intent(SplashActivity.this, UpdateActivity.class);
                        intent.putExtra("from", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // check plate number
                        if (TextUtils.isEmpty(SqlPersistentStore.getInstance(SplashActivity.this).getPlateNumber())) {
                            openActivity(SelectCarActivity.class);
                        } else {
                            openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(1));
                        }
                    }
                    // Finishing here covers both branches, so the splash never stays behind the
                    // update, car or main screen.
                    finish();
                    break;
                case 7:
                    // require update
                    getStatusLayout();
                    openActivity(UpdateActivity.class);
                    finish();
                    break;
                case -1:
                    // connection error, offer retry
                    runOnUiThread(this::updateMeterStatus);
                    break;
                case 10:
                    // show server message
                    getStatusLayout();
                    Messages.showMessage(SplashActivity.this, objData.getString("msg"), () -> finish());
                    break;
                case 11:
                    // require password
                    getStatusLayout();
                    // Storing true here means a later fleet check in updateStatusViews compares
                    // against the new requirement.
                    DeviceDB.getInstance(SplashActivity.this).addPasswordSetting(true);

                    Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
                    intent.putExtra("password", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case 8:
                    // Only disconnects; the splash stays open with no navigation or message.
                    getStatusLayout();
                    break;
                default:
                    // clear user and go to fleet code or sign in
                    getStatusLayout();
                    // Stored user data is cleared before routing; with no fleet id the driver goes
                    // to fleet code entry, otherwise to sign-in.
                    QUPService.clearAllUserInfo(SplashActivity.this);
                    if (TextUtils.isEmpty(DeviceDB.getInstance(SplashActivity.this).getFleetId())) {
                        openActivity(FleetCodeActivity.class);
                    } else {
                        openActivity(SignInActivity.class);
                    }
                    finish();
                    break;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Show connection error with cancel and retry register
     */
    final void updateMeterStatus() {
        // Cancel sends a disconnect and finishes the splash. Try again rebuilds the authorise JSON
        // from the stored user info and sends a "register" request in mode 4 through the socket.
        Messages.showMessageConfirm(SplashActivity.this, R.string.error_connection,
                R.string.cancel,
                R.string.try_again,
                () -> {
                    getStatusLayout();
                    finish();
                },
                () -> {
                    JSONObject prop = ServiceUtils.getJSONAuthorise(SqlPersistentStore.getInstance(SplashActivity.this).getUserInfo(), SplashActivity.this);
                    RequestEvent event = new RequestEvent(prop, "register", SplashActivity.this);
                    event.setMode(4);
                    callSocket(event);
                });
    }
}
