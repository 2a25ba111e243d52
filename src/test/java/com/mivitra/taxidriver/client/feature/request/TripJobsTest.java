/*
 * Drives the app through a driver's trips against the dispatch server and the map server the
 * AppRunner holds, checking both the screens and the booking state dispatch keeps. onDuty signs in
 * when needed and books drv-1 in; offered makes dispatch offer a booking and waits for its
 * RequestActivity; accepted taps accept and waits for PickUpFragment. find searches the front
 * activity's fragments and their children, field reads private members by reflection, and
 * dialogText reads the latest dialog's message. Each test gets a fresh runner from setUp and stops
 * it in tearDown.
 */
package com.mivitra.taxidriver.client.feature.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Activity;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;

import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, so javax.net.ssl.trustStore trusts the map server's Google side
public class TripJobsTest {
    /**
     * Built anew for every test, so bookings, chats and screens never carry over between tests.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner("democab");
        runner.moveTo(38.8895, -77.0353);
        // Set before any test calls onDuty, so it already holds when the driver books in.
        runner.dispatch.setOfferOnBookIn(0);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /** Signs in, books in and lets the stand-in offer the booking: the offer screen comes up. */
    private void onDuty() {
        runner.launch();
        // Either screen may come first, depending on whether a session is already stored, so the
        // wait accepts both and sign-in runs only when its screen is in front.
        runner.waitFor(() -> runner.front() instanceof SignInActivity || runner.front() instanceof QUpMainActivity, 20000);
        if (runner.front() instanceof SignInActivity) {
            runner.signIn("2025550101", "secret1");
        }
        assertTrue(runner.screen(), runner.waitForScreen(QUpMainActivity.class, 20000));
        // Tapping the duty status books the driver in; success is judged by the status dispatch
        // stores for drv-1, not by the screen.
        runner.front().findViewById(R.id.tvDutyStatus).performClick();
        assertTrue(runner.waitFor(() -> "bookIn".equals(runner.dispatch.getState().getDriverStatus("drv-1")), 10000));
    }

    private RequestActivity offered(String bookId) {
        // offerJob must return true, and the wait also matches the booking id, so a
        // RequestActivity left from an earlier offer does not satisfy it.
        assertTrue(runner.dispatch.offerJob("drv-1", bookId));
        assertTrue(runner.screen(), runner.waitFor(() -> runner.front() instanceof RequestActivity
                && bookId.equals(((RequestActivity) runner.front()).getBookId()), 10000));
        return (RequestActivity) runner.front();
    }

    /** A fragment of the screen in front, also among the fragments' own children. */
    private <T extends Fragment> T find(Class<T> type) {
        // Returns null when the front screen holds no support fragments.
        return runner.front() instanceof FragmentActivity ? find(((FragmentActivity) runner.front()).getSupportFragmentManager(), type) : null;
    }

    /**
     * Depth-first over the fragment manager's list: the first added fragment of the type wins, and
     * its children are searched before the next sibling; null when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f.isAdded() && type.isInstance(f)) {
                return type.cast(f);
            }
            // Fragments that are not added are neither returned nor searched into.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private PickUpFragment accepted(String bookId) {
        runner.front().findViewById(R.id.btnAcceptJob).performClick();
        // The accept tap replaces the offer with the pick-up fragment; the fragment is looked up
        // again after the wait to return it.
        assertTrue(runner.screen(), runner.waitFor(() -> find(PickUpFragment.class) != null, 10000));
        return find(PickUpFragment.class);
    }

    /** Types the query into the search screen's search view. */
    private void search(String query) {
        // The search view is the action view of the toolbar's search item.
        android.support.v7.widget.Toolbar bar = runner.front().findViewById(R.id.toolbar);
        ((android.support.v7.widget.SearchView) bar.getMenu().findItem(R.id.actionSearch).getActionView()).setQuery(query, false);
    }

    /** The search screen's page that lists places (the pager holds a page per tab), or null. */
    private ListView placesListed() {
        // Every pager page is checked, because which tab lists places is not fixed.
        for (Fragment page : ((FragmentActivity) runner.front()).getSupportFragmentManager().getFragments()) {
            ListView found = page.getView() == null ? null : page.getView().findViewById(R.id.lvLocation);
            // A list counts only once its adapter has at least one entry, so null means both still
            // loading and nothing found.
            if (found != null && found.getAdapter() != null && found.getAdapter().getCount() > 0) {
                return found;
            }
        }
        return null;
    }

    /** Searches, taps the one place listed: it becomes the trip's destination at dispatch and on the screen. */
    private void chooseDestination(String query, String listed, String address) {
        search(query);
        assertTrue(runner.screen(), runner.waitFor(() -> placesListed() != null, 10000));
        ListView places = placesListed();
        // The first listed place's description must equal the expected listing text.
        assertEquals(listed, ((com.mivitra.mapprovider.model.PlaceAutocomplete) places.getAdapter().getItem(0)).description.toString());
        // A null view is enough for performItemClick to call the list's item listener for position
        // 0.
        places.performItemClick(null, 0, 0);
        // The wait reads booking 1101's destination at dispatch; on failure the message includes
        // the map requests made so far.
        assertTrue(runner.screen() + runner.maps.requests(), runner.waitFor(() -> runner.dispatch.getState().getBooking("1101").optJSONObject("request")
                .optJSONObject("destination").optString("address").equals(address), 10000));
        assertEquals(address, ((TextView) runner.front().findViewById(R.id.tvAddressToPickUp)).getText().toString());
    }

    private void click(int id) {
        android.view.View v = runner.front().findViewById(id);
        // Fails with the screen dump instead of a NullPointerException when the id is not on the
        // front screen.
        assertTrue(runner.screen(), v != null);
        v.performClick();
        // step runs the work the click posts before the caller's next check.
        runner.step();
    }

    @Test
    public void driverAcceptsChatsPicksUpAndDropsOff() {
        onDuty();
        RequestActivity request = offered("1101");
        assertEquals("Tess Trip", ((TextView) request.findViewById(R.id.tvPassRequest)).getText().toString());
        assertEquals("Washington Monument", ((TextView) request.findViewById(R.id.tvAddressFromRequest)).getText().toString());
        accepted("1101");
        // Accepting moves booking 1101 to booked at dispatch.
        assertEquals("booked", runner.dispatch.getState().getBooking("1101").optString("status"));

        click(R.id.btnArrived);
        assertTrue(runner.waitFor(() -> "arrived".equals(runner.dispatch.getState().getBooking("1101").optString("status")), 10000));

        // calls the passenger (the fleet masks no number) and shows the meet-and-greet sign
        org.robolectric.Shadows.shadowOf(runner.app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        click(R.id.btnCall);
        // The call asks for confirmation first; the latest intent sent to other apps must carry
        // the passenger's tel: data.
        runner.answerDialog(true);
        assertEquals("tel: +12025550121", runner.otherApps.get(runner.otherApps.size() - 1).getDataString());
        click(R.id.btnMeetGreat);
        assertTrue(runner.screen(), runner.waitForScreen(com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity.class, 5000));
        assertEquals("Tess Trip", ((TextView) runner.front().findViewById(R.id.tvFullName)).getText().toString());
        // Back from the meet-and-greet screen must return to the pick-up fragment.
        runner.front().onBackPressed();
        assertTrue(runner.screen(), runner.waitFor(() -> find(PickUpFragment.class) != null, 5000));

        click(R.id.btnMessage);
        assertTrue(runner.screen(), runner.waitForScreen(MessagesActivity.class, 5000));
        ((EditText) runner.front().findViewById(R.id.edtContentMessage)).setText("I am at the gate");
        click(R.id.btnSendMessage);
        // The sent text must reach dispatch's chat log.
        assertTrue(runner.waitFor(() -> runner.dispatch.getState().getChats().toString().contains("I am at the gate"), 10000));
        runner.dispatch.sendChat("drv-1", "1101", "Coming down now");
        ListView list = runner.front().findViewById(R.id.lvMessage);
        // Two entries: the driver's own message and the reply dispatch just sent.
        assertTrue(runner.screen(), runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        runner.front().onBackPressed();
        assertTrue(runner.screen(), runner.waitFor(() -> find(PickUpFragment.class) != null, 5000));

        click(R.id.btnPickUp);
        // Pick-up is confirmed in a dialog; dispatch then marks the booking engaged and the
        // drop-off fragment takes over.
        runner.answerDialog(true);
        assertTrue(runner.screen(), runner.waitFor(() -> find(DropOffFragment.class) != null, 10000));
        assertEquals("engaged", runner.dispatch.getState().getBooking("1101").optString("status"));

        // under way: the navigation screen's map loads and draws the route the map server gives
        click(R.id.btnNavigatorDropOff);
        assertTrue(runner.screen(), runner.waitForScreen(NavigationActivity.class, 5000));
        Activity navigation = runner.front();
        // routePolylines is read by reflection and stays null until a route is drawn; the map
        // server must also have been asked for directions.
        assertTrue(runner.maps.requests().toString(), runner.waitFor(() -> field(navigation, "routePolylines") != null, 10000));
        assertTrue(runner.maps.requests().toString(), runner.maps.requests().toString().contains("directions"));
        navigation.onBackPressed();
        assertTrue(runner.waitFor(() -> find(DropOffFragment.class) != null, 5000));

        // the driver changes it through the search screen: outside China Google's places answer
        click(R.id.tvEditToDrop);
        assertTrue(runner.screen(), runner.waitForScreen(com.mivitra.taxidriver.client.feature.location.SearchLocationActivity.class, 5000));
        search("nowhere at all");
        // A query with no matching place shows the location error toast.
        assertTrue(runner.waitFor(() -> runner.app.getString(R.string.google_location_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        chooseDestination("airport", "Springfield Airport, Terminal Road, Springfield 11430", "Terminal Road, Springfield 11430");
        String asked = runner.maps.requests().toString();
        // Choosing the airport must ask for both the place details and the geocode of its place
        // id.
        assertTrue(asked, asked.contains("details/json?placeid=place-airport") && asked.contains("geocode/json?place_id=place-airport"));
        // in China the fleet's map server answers
        com.mivitra.mapprovider.database.LocationDB.getInstance(runner.app).setIsInChina(true);
        // Editing again after the switch reopens the search screen, and the same destination flow
        // must now work through the other server.
        click(R.id.tvEditToDrop);
        assertTrue(runner.screen(), runner.waitForScreen(com.mivitra.taxidriver.client.feature.location.SearchLocationActivity.class, 5000));
        chooseDestination("city hall", "City Hall, 260 Broadway, Springfield 10007", "260 Broadway, Springfield 10007");

        // the passenger changes it again
        runner.dispatch.updateDestination("drv-1", "1101", "Georgetown, Washington", 38.9097, -77.0654, true);
        TextView to = runner.front().findViewById(R.id.tvAddressToPickUp);
        assertTrue(runner.screen(), runner.waitFor(() -> "Georgetown, Washington".equals(to.getText().toString()), 10000));

        click(R.id.btnDropOff);
        // Drop-off is confirmed in a dialog; the status first leaves engaged, then the
        // pending-receipt fragment appears and dispatch shows droppedOff.
        runner.answerDialog(true);
        assertTrue(runner.screen(), runner.waitFor(() -> !"engaged".equals(runner.dispatch.getState().getBooking("1101").optString("status")), 10000));
        assertTrue(runner.screen(), runner.waitFor(() -> find(PendingReceiptFragment.class) != null, 10000));
        assertEquals("droppedOff", runner.dispatch.getState().getBooking("1101").optString("status"));
    }

    @Test
    public void driverDeniesOneOfferAndLetsAnotherTimeOut() {
        onDuty();
        offered("1102");
        click(R.id.btnNoThanksRequest);
        // Denying returns the booking to pending at dispatch and records drv-1 in deniedBy.
        assertTrue(runner.waitFor(() -> "pending".equals(runner.dispatch.getState().getBooking("1102").optString("status")), 10000));
        assertTrue(runner.dispatch.getState().getBooking("1102").optJSONArray("deniedBy").toString().contains("drv-1"));
        assertTrue(runner.screen(), runner.waitFor(() -> !(runner.front() instanceof RequestActivity), 5000));

        RequestActivity request = offered("1103");
        TextView countDown = request.findViewById(R.id.tvCountDown);
        // After 5 seconds the shown count must lie between 1 and 10, so it has neither run out nor
        // been reset.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        int left = Integer.parseInt(countDown.getText().toString());
        assertTrue("countdown " + left, left > 0 && left <= 10);
        // 11 more seconds, 16 in all, pass any count of at most 10 shown at 5 seconds, so the
        // offer must have closed by itself.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(request.isFinishing());
        runner.step();
        assertTrue(runner.screen(), !(runner.front() instanceof RequestActivity));
        // An offer that ran out leaves no booking in the device's store.
        assertNull(SqlPersistentStore.getInstance(runner.app).getBooking("1103"));
    }

    @Test
    public void noShowAndPassengerCancelEndTheJob() throws Exception {
        onDuty();
        offered("1101");
        PickUpFragment pickUp = accepted("1101");
        click(R.id.btnArrived);
        assertTrue(runner.waitFor(() -> "arrived".equals(runner.dispatch.getState().getBooking("1101").optString("status")), 10000));
        // The toolbar's no-show item opens the no-show / cancel popup.
        org.robolectric.Shadows.shadowOf(runner.front()).clickMenuItem(R.id.actionNoShow);
        runner.step();
        // PickUpFragment keeps a popupWindow object whose window field is the PopupWindow; both
        // are read by reflection.
        android.widget.PopupWindow popup = (android.widget.PopupWindow) field(field(pickUp, "popupWindow"), "window");
        assertTrue(popup.isShowing());
        runner.tap(popup.getContentView().findViewById(R.id.btnNoShow));
        // No-show is confirmed in a dialog; the pick-up fragment closes, dispatch records noShow
        // as canceller and the device drops the booking.
        runner.answerDialog(true);
        assertTrue(runner.screen(), runner.waitFor(() -> find(PickUpFragment.class) == null, 10000));
        assertEquals("noShow", runner.dispatch.getState().getBooking("1101").optString("canceller"));
        assertNull(SqlPersistentStore.getInstance(runner.app).getBooking("1101"));

        offered("1102");
        accepted("1102");
        // Dispatch cancels booking 1102 on the passenger's behalf while it is accepted; the device
        // must clear it and show the cancellation message.
        assertTrue(runner.dispatch.cancelJob("drv-1", "1102", "passenger"));
        assertTrue(runner.screen(), runner.waitFor(() -> SqlPersistentStore.getInstance(runner.app).getBooking("1102") == null, 10000));
        assertTrue(runner.waitFor(() -> dialogText().contains("Booking #1102 at Smithsonian Castle was canceled by the passenger."), 5000));
    }

    private static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // An empty string when no dialog shows or it has no message view, so waitFor keeps polling
        // instead of throwing.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_content_mess);
        return message == null ? "" : message.getText().toString();
    }

    private static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found and ends in an AssertionError.
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
