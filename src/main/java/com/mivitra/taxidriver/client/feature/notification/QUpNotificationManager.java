/*
 * Builds and posts the app's status-bar notifications. For several kinds it first posts events on
 * the Otto bus so that open screens can update. Each public push method builds an Intent for
 * QUpMainActivity or MessagesActivity and hands it to showNotification. showNotification clears
 * all current notifications and posts one under a fixed tag and id, so each one replaces the
 * previous one. Connection notifications go through showConnectionNotification under their own id,
 * guarded by a static flag that cancelConnection resets.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.squareup.otto.Bus;

/**
 * All notification showed to user
 */
public class QUpNotificationManager {

    /**
     * Every notify and cancel call here uses this tag; a cancel only matches a notification posted
     * with the same tag and id.
     */
    public static final String TAG = "direct_tag";
    private Context context;
    /**
     * Static, so it is shared by all instances: once a connection notification has been shown,
     * later ones are skipped until cancelConnection clears the flag.
     */
    private static boolean connectionNotified = false;
    private Bus bus;

    public QUpNotificationManager(Context context, Bus bus) {
        this.bus = bus;
        this.context = context;
    }

    /**
     * When the stored context is the DriverApplication, the context returned by its getContext is
     * preferred if it is non-null; in every other case the stored context is returned.
     */
    public Context getContext() {
        if (context instanceof DriverApplication) {
            Context context = ((DriverApplication) this.context).getContext();
            if (context != null)
                return context;
        }
        return context;
    }

    public Bus getBus() {
        return bus;
    }

    public void setBus(Bus bus) {
        this.bus = bus;
    }

    public void pushNotificationBook(String strMsg, Book book) {
        if (book != null) {
            // Only a non-null book whose status is 3 produces a notification; any other book is
            // dropped without a message.
            if (book.getStatus() == 3) {
                Intent intent = new Intent(getContext(), QUpMainActivity.class);
                intent.putExtra("event", new FragmentEvent(1, book));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showNotification(strMsg, intent);
            }
        }
    }

    public void pushNotificationBook(String strMsg) {
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.putExtra("event", new FragmentEvent(1));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(strMsg, intent);
    }
    /**
     * Uses id 7568, which differs from the 5687 that showNotification uses, so cancelConnection
     * can remove this notification on its own.
     */
    public void pushNotificationConnection(String strMsg) {
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.putExtra("event", new FragmentEvent(1));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showConnectionNotification(strMsg, intent, 7568);
    }
    /**
     * The flag is reset first so that the next pushNotificationConnection alerts again; the cancel
     * then matches by the same TAG and id.
     */
    public void cancelConnection() {
        connectionNotified = false;
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(TAG, 7568);
    }

    public void pushNotificationMessage(String strMsg, String bookId) {
        Intent intent = new Intent(getContext(), MessagesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookId", bookId);
        showNotification(strMsg, intent);
    }

    public void pushNotificationNewInbox(Inbox inbox, String strMsg) {
        // The InboxEvent is posted and the notification is shown whether or not the app is
        // visible.
        bus.post(new InboxEvent());
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.putExtra("event", new FragmentEvent(2, inbox));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(strMsg, intent);
    }

    public void pushNotificationToHome(String strMsg, TripEvent tripEvent, UpdateBookEvent updateBookEvent) {
        bus.post(tripEvent);
        bus.post(updateBookEvent);
        // Bus events always go out first, but the notification is built only when DeviceUtils
        // reports the app as not visible; a driver who is looking at the app gets just the bus
        // update.
        if (!DeviceUtils.isAppVisible(getContext())) {
            Intent intent = new Intent(getContext(), QUpMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("event", new FragmentEvent(1, tripEvent));
            showNotification(strMsg, intent);
        }
    }

    public void pushNotificationToReceipt(String strMsg, TripEvent tripEvent, UpdateBookEvent updateBookEvent) {
        bus.post(tripEvent);
        bus.post(updateBookEvent);
        if (!DeviceUtils.isAppVisible(getContext())) {
            Intent intent = new Intent(getContext(), QUpMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("event", new FragmentEvent(9, tripEvent));
            showNotification(strMsg, intent);
        }
    }

    /**
     * Unlike the three-argument overload, either UpdateBookEvent may be null and is then not
     * posted; tripEvent is posted without a check.
     */
    public void pushNotificationToHome(String strMsg, TripEvent tripEvent, UpdateBookEvent updateBookEvent, UpdateBookEvent updateBookEvent1) {
        bus.post(tripEvent);
        if (updateBookEvent != null)
            bus.post(updateBookEvent);
        if (updateBookEvent1 != null)
            bus.post(updateBookEvent1);
        if (!DeviceUtils.isAppVisible(getContext())) {
            Intent intent = new Intent(getContext(), QUpMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("event", new FragmentEvent(1, tripEvent));
            showNotification(strMsg, intent);
        }
    }

    /**
     * Posts the event and always notifies, with no visibility check.
     */
    public void pushNotificationToMyTrip(String strMsg, UpdateBookEvent updateBookEvent) {
        bus.post(updateBookEvent);
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", new FragmentEvent(4));
        showNotification(strMsg, intent);
    }

    private void showNotification(String strMsg, Intent intent) {
        int notificationId = 5687;
        // Extras do not count when PendingIntents are matched, so with the fixed request code 0 an
        // earlier PendingIntent for the same activity would match. FLAG_CANCEL_CURRENT cancels
        // that one so the new FragmentEvent extra takes effect.
        PendingIntent pIntent = PendingIntent.getActivity(getContext(), 0/* Request code */, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(getContext().getString(R.string.app_name));
        bigTextStyle.bigText(strMsg);

        // The vibration pattern starts with a 1000 ms delay and then alternates 1000 ms on and
        // off. The light blinks red, 3000 ms on and 3000 ms off.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setTicker(strMsg)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(strMsg)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(alarmSound)
                .setStyle(bigTextStyle)
                .setContentIntent(pIntent);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the app has posted, the connection one included, is removed first, so
        // only this one stays visible.
        notificationManager.cancelAll();
        notificationManager.notify(TAG, notificationId, builder.build());
    }

    private void showConnectionNotification(String strMsg, Intent intent, int notificationId) {
        if (!connectionNotified) {
            connectionNotified = true;
            // The notification id also serves as the request code, which keeps this PendingIntent
            // apart from the request-code-0 ones that showNotification creates.
            PendingIntent pIntent = PendingIntent.getActivity(getContext(), notificationId/* Request code */, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(getContext().getString(R.string.app_name));
            bigTextStyle.bigText(strMsg);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                    .setTicker(strMsg)
                    .setContentTitle(getContext().getString(R.string.app_name))
                    .setContentText(strMsg)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setLights(Color.RED, 3000, 3000)
                    .setSound(alarmSound)
                    .setStyle(bigTextStyle)
                    .setContentIntent(pIntent);
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // There is no cancelAll here, so any regular notification stays next to the connection
            // one.
            notificationManager.notify(TAG, notificationId, builder.build());
        }
    }
}
