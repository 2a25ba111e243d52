/*
 * Receives push messages and, when user data is stored locally, sends each one by its "action"
 * field to a handler. The handler gets the parsed "data" JSON, the service and the notification
 * manager. Injection happens on the first such message per instance. Messages that arrive with no
 * stored user data are dropped before any parsing.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends FirebaseMessagingService {

    @Inject
    QUpNotificationManager notificationManager;

    private static final String TAG = "GcmIntentService";

    private boolean injected;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // With no stored user data the message is ignored entirely, and injection is skipped as
        // well.
        if (SqlPersistentStore.getInstance(this).isHaveUserData()) {
            // Injected on first use so that notificationManager is set before handleAction passes
            // it on.
            if (!injected) {
                ((DriverApplication) getApplicationContext()).getAppGraph().plus(createModule()).inject(this);
                injected = true;
            }

            // Both values come from the message's data payload; either key may be absent, which
            // gives null.
            Map<String, String> data = remoteMessage.getData();
            String customData = data.get("data");
            String action = data.get("action");

            handleAction(customData, action);
        }
    }

    private void handleAction(String customData, String action) {
        // A message lacking either key does nothing.
        if (customData == null || action == null) {
            return;
        }
        try {
            // Malformed data JSON throws here and is only printed; no handler runs.
            JSONObject customObject = new JSONObject(customData);
            // Matching is exact and case-sensitive. Example: "cancel" goes to onCancelJob, while
            // "Cancel" or any unknown action falls to default and is ignored.
            switch (action) {
                case "complete":
                    HandleServerAction.onCompleteCC(customObject, this, notificationManager);
                    break;
                case "incident":
                    HandleServerAction.onIncident(customObject, this, notificationManager);
                    break;
                case "cancel":
                    HandleServerAction.onCancelJob(customObject, this, notificationManager);
                    break;
                case "accepted":
                    HandleServerAction.onAccepted(customObject, this, notificationManager);
                    break;
                case "wrongPax":
                    HandleServerAction.onWrongPax(customObject, this, notificationManager);
                    break;
                case "continue":
                    HandleServerAction.onContinueBook(customObject, this, notificationManager);
                    break;
                case "newInboxDrv":
                    HandleServerAction.handelPushNewInbox(customObject, this, notificationManager);
                    break;
                case "assignedJob":
                    HandleServerAction.onAssignedJob(customObject, this, notificationManager);
                    break;
                case "flightNotification":
                    HandleServerAction.onNotificationFlight(customObject, this, notificationManager);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected Object createModule() {
        return (Object) new NotificationServiceModel();
    }

    /**
     * Empty module that lets the application graph, extended on top of ActivityModule, inject this
     * service.
     */
    @dagger.Module(

            addsTo = ActivityModule.class,
            injects = {
                    NotificationService.class
            }
    )
    public static class NotificationServiceModel {

    }
}
