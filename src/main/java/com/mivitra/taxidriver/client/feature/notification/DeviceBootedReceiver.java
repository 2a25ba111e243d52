package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivitra.taxidriver.client.core.service.QUPService;

/**
 * Receives system boot broadcast and starts the service, which signs a stored driver in again.
 */
public class DeviceBootedReceiver extends BroadcastReceiver {


    /**
     * Starts QUPService; without a stored driver it does nothing more.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, QUPService.class));
    }
}
