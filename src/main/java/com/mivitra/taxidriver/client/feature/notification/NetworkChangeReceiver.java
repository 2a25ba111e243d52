/*
 * Follows connectivity changes and reports a mobile-signal status both to the bus and to
 * DriverActivity.current3GStatus. Each broadcast restarts a one-second timer on this instance.
 * When the timer fires on the main thread, any old signal listener is removed. On mobile data a
 * new listener posts strong, weak or poor on each signal change; in any other state disconnect is
 * posted at once. The static helpers classify the active network without touching instance state.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.feature.notification.event.NetworkStateEvent;
import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Inject
    Bus bus;

    private boolean injected;
    /**
     * Pending timer. Disposing it before starting a new one means a burst of broadcasts to this
     * instance leads to one check, made a second after the last broadcast.
     */
    private Disposable subscription;
    /**
     * Static, because a receiver declared in the manifest is a new instance for each broadcast.
     */
    private static Listener listener;

    /**
     * The receiver's own codes returned by getConnectivityStatus, kept apart from
     * ConnectivityManager's type constants.
     */
    static public int TYPE_WIFI = 1;
    static public int TYPE_MOBILE = 2;
    static public int TYPE_BLOCKED = -1;
    static public int TYPE_NOT_CONNECTED = -2;

    /**
     * Example: a TYPE_MOBILE network that is CONNECTING gives TYPE_MOBILE. A DISCONNECTED network
     * with detailed state IDLE gives TYPE_BLOCKED. No active network gives TYPE_NOT_CONNECTED.
     */
    static public int getConnectivityStatus(Context context) {
        int status;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if ((activeNetwork.getState() == NetworkInfo.State.CONNECTED) ||
                    (activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    status = TYPE_MOBILE;
                } else { // store a TYPE_WIFI value for any other type, including TYPE_ETHERNET
                    status = TYPE_WIFI;
                }
            } else if ((activeNetwork.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) ||
                    (activeNetwork.getDetailedState() == NetworkInfo.DetailedState.IDLE))
            {
                status = TYPE_BLOCKED;
            } else {
                status = TYPE_NOT_CONNECTED;
            }
        } else {
            status = TYPE_NOT_CONNECTED;
        }
        return status;
    }

    /**
     * Stricter than getConnectivityStatus: a CONNECTING network counts as not connected here.
     */
    static public boolean isConnected(Context context) {
        ConnectivityManager cm1 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm1.getActiveNetworkInfo();
        return (activeNet != null && activeNet.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!injected)
        {
            ((DriverApplication) context.getApplicationContext()).getAppGraph().plus(createModule()).inject(this);
            injected = true;
        }

        if (subscription != null && !subscription.isDisposed()) subscription.dispose();

        // The check runs one second after the broadcast, on the main thread; errors are only
        // printed.
        subscription = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
                    // Unregisters the previous listener, which another receiver instance may have
                    // left, before any new one is made.
                    if (listener != null) {
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                        listener = null;
                    }
                    // Only mobile data gets a listener; Wi-Fi, other types, blocked and not
                    // connected all report disconnect.
                    if (getConnectivityStatus(context) == TYPE_MOBILE) {
                        listener = new Listener();
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } else {
                        DriverActivity.current3GStatus = R.string.three_g_disconnect;
                        bus.post(new NetworkStateEvent(R.string.three_g_disconnect));
                    }
                }, Throwable::printStackTrace);

    }

    protected Object createModule() {
        return (Object)new NetworkChangeModel();
    }

    /**
     * An inner class, so it posts to the bus of the receiver instance that created it.
     */
    private class Listener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength sStrength)
        {
            super.onSignalStrengthsChanged(sStrength);
            // Bands are 20 and up, 10 to 19, and below 10. Example: 25 gives strong, 15 gives weak
            // and 9 gives poor.
            int strength = sStrength.getGsmSignalStrength();
            int status = 0;
            if (strength >= 20) {
                status = R.string.three_g_strong;
            } else if (strength >= 10) {
                status = R.string.three_g_weak;
            } else {
                status = R.string.three_g_poor;
            }
            // Stored statically before posting, so screens created later can read the latest
            // status.
            DriverActivity.current3GStatus = status;
            bus.post(new NetworkStateEvent(status));
        }
    }

    @dagger.Module(

            addsTo = ActivityModule.class,
            injects = {
                    NetworkChangeReceiver.class
            }
    )
    public static class NetworkChangeModel {

    }
}
