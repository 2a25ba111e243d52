/*
 * Passes the received broadcast on to NotificationService, holding a wake lock while the service
 * starts, and marks the broadcast result as OK.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class NotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service, keeping the device awake while it is launching.
        ComponentName comp = new ComponentName(context.getPackageName(),
                NotificationService.class.getName());

        // The same intent is reused with only its component replaced, so its extras reach the
        // service.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
