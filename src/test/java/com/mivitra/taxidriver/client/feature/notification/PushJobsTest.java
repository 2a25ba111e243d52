/*
 * Tests the app's push notifications end to end through AppRunner and the dispatcher it runs
 * against. A job pushed while the app is in the background, a chat message, and an inbox message
 * sent to NotificationReceiver each must show one notification, and tapping it must open the
 * matching screen. shown waits for that single notification and checks its text. A further test
 * checks that a push before sign-in shows nothing and that a refreshed token reaches the server.
 */
package com.mivitra.taxidriver.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private AppRunner runner;

    @Before public void setUp() throws Exception {
        runner = new AppRunner("democab");
        runner.moveTo(40.7128, -74.0060);
    }

    @After public void tearDown() throws Exception {
        runner.stop();
    }

    private Notification shown(String text) {
        // Waits for exactly one notification; a second one would also keep the wait from passing.
        assertTrue("no notification: " + text, runner.waitFor(() -> runner.notifications().size() == 1, 10000));
        Notification n = runner.notifications().get(0);
        // String.valueOf turns a missing text into "null", so the comparison fails instead of
        // throwing.
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return n;
    }

    @Test public void jobPushedInBackgroundShowsItsNotificationAndTheTapOpensIt() {
        runner.launchSignedIn();
        // The job is pushed while the app is in the background, the case this test covers.
        runner.toBackground();
        runner.pushMessage(runner.dispatch.assignJobMessage("drv-1", "2001"));
        runner.tap(shown(runner.app.getString(R.string.assigned_job_by_cc, "2001")));
        assertTrue(runner.screen(), runner.waitForFragment(MyTripsFragment.class, 10000));
        // The screen must show the job's details, not just the trips list.
        assertTrue(runner.screen(), runner.waitFor(() -> runner.screen().contains("Dupont Circle"), 10000));
    }

    @Test public void chatPushedShowsItsNotificationAndTheTapOpensTheChat() {
        runner.launchSignedIn();
        runner.pushMessage(runner.dispatch.assignJobMessage("drv-1", "2001"));
        // Not asserted: it only lets the job notification appear before the chat is sent.
        runner.waitFor(() -> runner.notifications().size() == 1, 10000);
        runner.dispatch.sendChat("drv-1", "2001", "I am at the door");
        // The count stays at one while the text changes, so the chat notification must take the
        // job notification's place.
        assertTrue(runner.waitFor(() -> runner.notifications().size() == 1
                && String.valueOf(runner.notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).equals("I am at the door"), 10000));
        runner.tap(runner.notifications().get(0));
        assertTrue(runner.screen(), runner.waitForScreen(MessagesActivity.class, 10000));
        assertEquals("2001", runner.front().getIntent().getStringExtra("bookId"));

        // with the app in front and the screen locked, the next message opens the chat itself
        runner.front().onBackPressed();
        assertTrue(runner.screen(), runner.waitForScreen(QUpMainActivity.class, 10000));
        // A screen that is not interactive, with the app's main activity at the top of its task,
        // makes the app see itself in front while the phone is locked.
        shadowOf((PowerManager) runner.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(runner.app, QUpMainActivity.class);
        shadowOf((ActivityManager) runner.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        runner.dispatch.sendChat("drv-1", "2001", "Still waiting");
        // With no tap, the new chat message alone must bring up the chat screen.
        assertTrue(runner.screen(), runner.waitForScreen(MessagesActivity.class, 10000));
    }

    @Test public void inboxPushedThroughTheReceiverShowsItsNotificationAndTheTapOpensTheInbox() {
        runner.launchSignedIn();
        // The broadcast is aimed at the receiver by class, and the dispatcher's inbox fields
        // become string extras.
        Intent push = new Intent().setClass(runner.app, NotificationReceiver.class);
        for (Map.Entry<String, String> e : runner.dispatch.inboxMessage("drv-1", "Road works", "Main St closed").entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        runner.app.sendBroadcast(push);
        // Lets the receiver run before the notification is waited for.
        runner.step();
        runner.tap(shown(String.format(runner.app.getString(R.string.new_inbox), runner.app.getString(R.string.app_name))));
        assertTrue(runner.screen(), runner.waitForFragment(InboxFragment.class, 10000));
        WebView content = runner.front().findViewById(R.id.tvContent);
        // The inbox shows its content through a WebView, so the check reads the data last loaded
        // into it.
        assertEquals("Main St closed", shadowOf(content).getLastLoadData().data);
    }

    /** A push before sign-in is ignored; once signed in, a new token reaches the server. */
    @Test public void pushBeforeSignInIsIgnoredAndANewTokenReachesTheServer() {
        runner.launch();
        runner.pushMessage(runner.dispatch.assignJobMessage("drv-1", "2001"));
        // Checked right after the push, before the sign-in screen is awaited.
        assertTrue(runner.notifications().isEmpty());
        assertTrue(runner.waitForScreen(SignInActivity.class, 20000));
        runner.signIn("2025550101", "secret1");
        assertTrue(runner.waitForScreen(QUpMainActivity.class, 20000));
        // The token stored at sign-in is read first, so the refresh has to send a different one.
        String old = runner.dispatch.getState().getDriver("drv-1").optString("deviceToken");
        runner.refreshPushToken();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(old, token);
        assertTrue(runner.waitFor(() -> token.equals(runner.dispatch.getState().getDriver("drv-1").optString("deviceToken")), 10000));
    }
}
