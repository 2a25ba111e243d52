/*
 * Turns incoming SMS data into SmsEvent posts on the shared bus. On its first broadcast an
 * instance injects its bus by extending the application graph with IncomingSmsModel. Each PDU in
 * the "pdus" extra is then decoded, and its display body is posted as a separate event in array
 * order.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.telephony.SmsMessage;

import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class IncomingSmsReceiver extends BroadcastReceiver {

    @Inject
    Bus bus;

    /**
     * Per instance, so a new receiver instance injects again on its first broadcast.
     */
    private boolean injected;

    protected Object createModule() {
        return (Object)new IncomingSmsModel();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection must be complete before bus is used below.
        if (!injected)
        {
            ((DriverApplication) context.getApplicationContext()).getAppGraph().plus(createModule()).inject(this);
            injected = true;
        }

        final Bundle bundle = intent.getExtras();
        // If a part fails, no later parts are posted. Events already posted stay posted, and
        // the failure is logged.
        try {
            if (bundle != null) {
                // A missing bundle or a missing "pdus" extra posts nothing.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                if (pdusObj != null) {
                    for (Object pdu : pdusObj) {

                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdu);
                        final String receivedMessage = currentMessage.getDisplayMessageBody();
                        // One event per PDU, so a message split into several parts arrives as
                        // several events.
                        SmsEvent smsEvent = new SmsEvent(receivedMessage);
                        bus.post(smsEvent);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IncomingSmsReceiver", "Failed to process incoming SMS", e);
        }
    }

    /**
     * Empty module whose only job is to let the extended graph inject this receiver on top of
     * ActivityModule.
     */
    @dagger.Module(

            addsTo = ActivityModule.class,
            injects = {
                    IncomingSmsReceiver.class
            }
    )
    public static class IncomingSmsModel {

    }
}
