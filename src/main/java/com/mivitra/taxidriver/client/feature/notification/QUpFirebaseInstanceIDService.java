/*
 * A Firebase instance-ID service that reacts to each token refresh. It injects itself by extending
 * the application graph with FirebaseModule, then reads the current token. It stores that token
 * through SqlPersistentStore and posts a TokenEvent carrying it on the Otto bus.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.service.event.TokenEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class QUpFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Inject protected Bus bus;

    /**
     * Per-instance flag, so the graph is extended only on the first refresh that this service
     * object handles.
     */
    private boolean injected;

    @Override
    public void onTokenRefresh() {

        // Injection has to finish before bus is used below; skipping it would leave bus null at
        // the post.
        if (!injected) {
            ((DriverApplication) getApplicationContext()).getAppGraph()
                    .plus(createModule())
                    .inject(this);
            injected = true;
        }

        String token = FirebaseInstanceId.getInstance().getToken();

        // The token is stored before the event is posted, so a bus subscriber that reads the store
        // already sees the new value.
        SqlPersistentStore.getInstance(this).updateToken(token);
        bus.post(new TokenEvent(token));
        super.onTokenRefresh();
    }

    private Object createModule() {
        return new FirebaseModule();
    }
    /**
     * addsTo ActivityModule lets the Bus for this service resolve from the parent graph, since
     * this module provides nothing itself.
     */
    @dagger.Module(
            addsTo = ActivityModule.class,
            injects = QUpFirebaseInstanceIDService.class
    )
    public static class FirebaseModule {

    }
}
