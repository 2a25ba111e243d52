// Stand-in for Firebase's FirebaseInstanceId: the device's push token, made once per install and
// kept in the app's preferences. refreshToken() plays the token rotation Firebase does on its own.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = newToken(prefs);
        }
        return token;
    }

    /** Makes a new token and tells the running instance id services, as Firebase does. */
    public void refreshToken() {
        Application app = application();
        synchronized (this) {
            newToken(prefs());
        }
        for (FirebaseInstanceIdService service : FirebaseInstanceIdService.running()) {
            if (service.getApplicationContext() == app) {
                service.onTokenRefresh();
            }
        }
    }

    private static String newToken(SharedPreferences prefs) {
        String token = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString(KEY_TOKEN, token).apply();
        return token;
    }

    // Firebase finds the app through its own start-up provider; the stand-in asks the process.
    private static SharedPreferences prefs() {
        return application().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application to keep the token in", e);
        }
    }
}
