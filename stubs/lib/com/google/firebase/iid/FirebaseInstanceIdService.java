// Stand-in for Firebase's FirebaseInstanceIdService: a Service told of token refreshes while it
// runs (see FirebaseInstanceId.refreshToken()).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInstanceIdService extends Service {

    private static final List<FirebaseInstanceIdService> RUNNING = new ArrayList<>();

    static synchronized List<FirebaseInstanceIdService> running() {
        return new ArrayList<>(RUNNING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (FirebaseInstanceIdService.class) {
            // Only a service already created and not yet destroyed hears of a refresh, and it
            // hears it on the thread that called refreshToken; Firebase instead starts the service
            // with an intent to deliver the refresh.
            RUNNING.add(this);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (FirebaseInstanceIdService.class) {
            RUNNING.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
