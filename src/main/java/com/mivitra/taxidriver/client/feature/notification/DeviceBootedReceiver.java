package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives system boot broadcast; currently takes no action.
 */
public class DeviceBootedReceiver extends BroadcastReceiver {


    /**
     * Does nothing with the boot broadcast and returns at once.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
