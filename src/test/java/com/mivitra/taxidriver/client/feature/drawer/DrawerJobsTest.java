/*
 * Runs every drawer screen from a fresh app start and checks both the views and the dispatch state
 * the runner exposes. The helpers always act on runner.front(), so each test first waits for the
 * screen it expects. menu clicks an options item and then steps the runner so the work it queues
 * gets run. count reports how many times the server received a given action name. Each test makes
 * a new runner at the same coordinates and stops it afterwards, so no state carries over between
 * tests.
 */
package com.mivitra.taxidriver.client.feature.drawer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity;
import com.mivitra.taxidriver.client.feature.profile.CropActivity;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.profile.ShiftActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's screens, each run from the app's start against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    private AppRunner runner;

    @Before public void setUp() throws Exception {
        runner = new AppRunner("democab");
        runner.moveTo(40.7128, -74.0060);
    }

    @After public void tearDown() throws Exception {
        runner.stop();
    }

    private String text(int id) {
        return ((TextView) runner.front().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) runner.front().findViewById(id)).setText(text);
    }

    private void menu(int id) {
        shadowOf(runner.front()).clickMenuItem(id);
        // Without this step, the work queued by the click would not have run before the next
        // assert.
        runner.step();
    }

    private int count(String action) {
        // Counts exact matches only, so "readInbox" means two opened messages once the pushed one
        // has also been opened.
        return Collections.frequency(runner.dispatch.getReceived(), action);
    }

    @Test public void readsDeletesAndReceivesInbox() throws Exception {
        runner.launchSignedIn();
        // Drawer item 5 is the inbox.
        runner.openDrawerItem(5);
        assertTrue(runner.waitFor(() -> runner.screen().contains("Airport rank rules"), 20000));
        ListView list = (ListView) runner.front().findViewById(R.id.lvInbox);
        WebView web = (WebView) runner.front().findViewById(R.id.tvContent);
        // The newest, unread message opens and the server marks it read.
        list.performItemClick(null, 0, 0);
        // Row 0 is inbox-2, and opening it must set its read flag on the server.
        assertTrue(runner.waitFor(() -> runner.dispatch.getState().getInbox("inbox-2").optBoolean("read"), 20000));
        assertEquals(View.VISIBLE, web.getVisibility());
        // The toolbar's arrow (action 1) goes back to the list.
        runner.fragment(InboxFragment.class).onToolBarNavigationEvent(new ToolBarNavigationEvent(1));
        // Runs the navigation so the detail view hides before the assert.
        runner.step();
        assertEquals(View.GONE, web.getVisibility());

        // A selection closed without deleting is dropped: only the older message, selected next, goes.
        java.lang.reflect.Field modeField = AbsListView.class.getDeclaredField("mChoiceActionMode");
        modeField.setAccessible(true);
        // Checking a row starts the action mode, and finish ends it with nothing deleted.
        list.setItemChecked(0, true);
        ((ActionMode) modeField.get(list)).finish();
        // Long-press selection of the older message, then delete.
        list.setItemChecked(1, true);
        // The first mode has ended, so the new one is read again from the field.
        ActionMode mode = (ActionMode) modeField.get(list);
        // Calls the fragment directly with the mode's own delete item, as tapping it would.
        runner.fragment(InboxFragment.class).onActionItemClicked(mode, mode.getMenu().findItem(R.id.actionDelete));
        assertTrue(runner.waitFor(() -> runner.dispatch.getState().getInbox("inbox-1") == null, 20000));
        // The delete only counts once the server has dropped the message, after which one row is
        // left.
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(runner.dispatch.getState().getInbox("inbox-2"));

        // A pushed message shows as a notification that opens it.
        assertTrue(runner.dispatch.sendInbox("drv-1", "Holiday rates", "<p>Rates up 10%.</p>"));
        NotificationManager nm = (NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(runner.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 20000));
        // Sends the notification's PendingIntent, as a tap would.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        assertTrue(runner.waitFor(() -> count("readInbox") == 2, 20000));
        WebView detail = (WebView) runner.front().findViewById(R.id.tvContent);
        // The detail view must have loaded the pushed message's HTML.
        assertTrue(shadowOf(detail).getLastLoadData().data.contains("Rates up 10%"));
    }

    @Test public void seesMyTripsGroupedByDayAndOpensOne() {
        // The dispatcher gave the driver two reservations while off-line: they come with the sign-in.
        runner.dispatch.assignJob("drv-1", "3002");
        // Both jobs are assigned before launch.
        runner.dispatch.assignJob("drv-1", "3001");
        runner.launchSignedIn();
        // Drawer item 2 is My Trips.
        runner.openDrawerItem(2);
        assertTrue(runner.waitFor(() -> runner.fragment(MyTripsFragment.class) != null && runner.screen().contains("3002"), 20000));
        ListView list = (ListView) runner.front().findViewById(R.id.lvMyBook);
        // Makes the ListView create its child views so that getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        // Two pick-up days, two sections: the second row opens its own.
        assertTrue(runner.screen().contains("Friday, January 22, 2027"));
        // Child 1 is the second trip, and opening it shows CurrentJobFragment.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(runner.waitForFragment(CurrentJobFragment.class, 20000));
    }

    @Test public void pullToRefreshShowsTripsAssignedMeanwhile() throws Exception {
        runner.dispatch.assignJob("drv-1", "3002");
        runner.dispatch.assignJob("drv-1", "3001");
        runner.launchSignedIn();
        runner.openDrawerItem(2);
        assertTrue(runner.waitFor(() -> runner.fragment(MyTripsFragment.class) != null && runner.screen().contains("3002"), 20000));
        // Assigned on the server with no push reaching the app; the pull-to-refresh brings it.
        runner.dispatch.getState().getBooking("2001").put("status", "booked").put("driverId", "drv-1");
        // SwipeRefreshLayout keeps its listener in this private field, and calling onRefresh on it
        // stands in for a pull gesture.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(runner.front().findViewById(R.id.swipe_refresh_list))).onRefresh();
        assertTrue(runner.screen(), runner.waitFor(() -> runner.screen().contains("2001"), 20000));
        ListView list = (ListView) runner.front().findViewById(R.id.lvMyBook);
        // The refreshed list holds the two earlier trips plus 2001.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test public void showsShiftAndChoosesPlate() {
        runner.dispatch.setOfferOnBookIn(0);
        runner.launchSignedIn();
        // Drawer item 0 is the profile.
        runner.openDrawerItem(0);
        assertEquals("Weekday days", text(R.id.tvShiftProfile));
        runner.front().findViewById(R.id.llShiftProfile).performClick();
        assertTrue(runner.waitForScreen(ShiftActivity.class, 20000));
        // The shift screen's text includes these line breaks and indents.
        assertTrue(runner.screen().contains("Friday\n  08:00 - 14:00\n  Saturday\n  Off"));
        // The home arrow goes back to the profile.
        menu(android.R.id.home);
        assertTrue(runner.waitFor(() -> runner.fragment(ProfileFragment.class) != null, 20000));

        runner.front().findViewById(R.id.llCarTypeProfile).performClick();
        assertTrue(runner.waitForScreen(PlateNumberActivity.class, 20000));
        ListView list = (ListView) runner.front().findViewById(R.id.lvPlateNumber);
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 2, 20000));
        shadowOf(list).populateItems();
        // Picks the second plate's radio button.
        list.getChildAt(1).findViewById(R.id.rdbPlate).performClick();
        runner.step();
        // The rows are rebuilt after the step, so they are created again before saving.
        shadowOf(list).populateItems();
        menu(R.id.action_save_plate);
        assertTrue(runner.waitFor(() -> runner.fragment(ProfileFragment.class) != null, 20000));
        assertEquals("veh-2", runner.dispatch.getState().getDriver("drv-1").optString("vehicleId"));
        // The server now holds veh-2, and the profile shows its plate.
        assertEquals("XYZ 789", text(R.id.tvTaxiIDProfile));
    }

    @Test public void changesPasswordAndSignsInWithIt() throws Exception {
        // A fleet that verifies its drivers by SMS lets them change the password. The device keeps
        // that setting from its last fleet check (the splash does not always reach that check first).
        runner.dispatch.getState().getFleet("democab").put("smsVerifyDriver", true);
        // The device flag is set directly so that sign-in asks for the SMS code whether or not the
        // fleet check runs first.
        DeviceDB.getInstance(runner.app).addSMSVerify(true);
        runner.launch();
        assertTrue(runner.waitForScreen(SignInActivity.class, 20000));
        runner.signIn("2025550101", "secret1");
        // The verification step is visible once l2 is shown.
        assertTrue(runner.waitFor(() -> runner.front().findViewById(R.id.l2).isShown(), 20000));
        // The whole text of the first SMS goes into the code field.
        type(R.id.edtVerifyCode, runner.dispatch.getState().getSms().get(0).optString("text"));
        assertTrue(runner.waitForScreen(QUpMainActivity.class, 20000));
        runner.openDrawerItem(0);
        runner.front().findViewById(R.id.llChangePass).performClick();
        assertTrue(runner.waitForScreen(ChangePasswordActivity.class, 20000));

        type(R.id.edtOldPass, "secret1");
        type(R.id.edtNewPass, "secret2");
        menu(R.id.actionSave);
        // A missing confirmation is caught first, with its own toast.
        assertEquals(runner.app.getString(R.string.null_confirm_pass), ShadowToast.getTextOfLatestToast());
        type(R.id.edtConfirmPass, "secret3");
        menu(R.id.actionSave);
        assertEquals(runner.app.getString(R.string.confirm_not_match), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt reached the server.
        assertEquals(0, count("changePassword"));

        type(R.id.edtConfirmPass, "secret2");
        menu(R.id.actionSave);
        // The server must hold the new password before the success dialog is checked.
        assertTrue(runner.waitFor(() -> "secret2".equals(runner.dispatch.getState().getDriver("drv-1").optString("password")), 20000));
        assertTrue(runner.waitFor(() -> runner.dialogText().contains(runner.app.getString(R.string.change_pass_ok)), 20000));
        runner.answerDialog(true);
        assertTrue(runner.waitFor(() -> runner.fragment(ProfileFragment.class) != null, 20000));

        // Drawer item 8 leads back to sign-in, where only the new password is then used.
        runner.openDrawerItem(8);
        assertTrue(runner.waitForScreen(SignInActivity.class, 20000));
        runner.signIn("2025550101", "secret2");
        assertTrue(runner.waitForScreen(QUpMainActivity.class, 20000));
    }

    @Test public void cropsNewAvatarAndShowsItFromServer() throws Exception {
        // Permissions are granted up front so the picture chooser is not blocked.
        shadowOf(runner.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runner.launchSignedIn();
        runner.openDrawerItem(0);
        runner.front().findViewById(R.id.imvEditAvatar).performClick();
        runner.step();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the dialog leads to the gallery pick answered below.
        shadowOf(dialog.getListView()).performItemClick(1);
        runner.step();
        // The gallery (another app) hands back a picture.
        File photo = new File(runner.app.getCacheDir(), "photo.png");
        // A 200×120 solid-colour PNG is written to the cache to act as the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = Intent.createChooser(new Intent(Intent.ACTION_PICK).setType("image/*"), "Select Picture");
        shadowOf(runner.front()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(runner.waitForScreen(CropActivity.class, 20000));
        menu(R.id.actionDone);
        // The crop is uploaded, and the server gives the driver an avatar name.
        assertTrue(runner.waitFor(() -> !runner.dispatch.getState().getDriver("drv-1").optString("avatar").isEmpty(), 20000));
        String avatar = runner.dispatch.getState().getDriver("drv-1").optString("avatar");
        // The locally stored user's avatar must begin with the server's name.
        assertTrue(runner.waitFor(() -> SqlPersistentStore.getInstance(runner.app).getUserInfo().getAvatar().startsWith(avatar), 20000));

        // Shown again, the profile loads the stored avatar from the server's image URL.
        runner.openDrawerItem(7);
        // Drawer items 7 and then 0 rebuild the profile, which makes it load the avatar again.
        runner.openDrawerItem(0);
        // The image is requested from the server under /images/ plus the avatar name.
        assertTrue(runner.waitFor(() -> runner.dispatch.getReceived().contains("/images/" + avatar), 20000));
        assertTrue(runner.waitFor(() -> {
            View progress = runner.front().findViewById(R.id.prgAvatar);
            // The progress view turns GONE once loading ends.
            return progress != null && progress.getVisibility() == View.GONE;
        }, 20000));
    }

    @Test public void opensAboutAndTerms() {
        runner.launchSignedIn();
        // Drawer item 7 is About.
        runner.openDrawerItem(7);
        assertTrue(runner.waitForFragment(AboutFragment.class, 20000));
        assertTrue(text(R.id.app_version).contains("4.6.2000"));
        TextView terms = (TextView) runner.front().findViewById(R.id.txtTermsOfUsea);
        Spanned spanned = (Spanned) terms.getText();
        // The first clickable span in the terms text is the link, and calling onClick acts as a
        // tap on it.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(terms);
        assertTrue(runner.waitForScreen(TermOfUseActivity.class, 20000));
        WebView web = (WebView) runner.front().findViewById(R.id.wvTermOfUse);
        // The web view loads the URL held in the link_term string resource.
        assertEquals(runner.app.getString(R.string.link_term), shadowOf(web).getLastLoadedUrl());
    }
}
