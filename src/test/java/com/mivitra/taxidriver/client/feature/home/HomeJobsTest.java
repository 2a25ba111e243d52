package com.mivitra.taxidriver.client.feature.home;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class HomeJobsTest {
    private AppRunner runner;

    @Before public void setUp() throws Exception {
        // Each test is a new install: the stores keep their open database in a static field.
        for (Class<?> type : new Class<?>[] {com.mivitra.taxidriver.client.core.database.DeviceDB.class, SqlPersistentStore.class,
                com.mivitra.mapprovider.database.LocationDB.class, com.mivitra.taxidriver.client.core.service.QUPService.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        runner = new AppRunner("democab");
        runner.dispatch.setOfferOnBookIn(0);
        runner.moveTo(40.7128, -74.0060);
    }

    @After public void tearDown() throws Exception {
        runner.stop();
    }

    private SqlPersistentStore store() {
        return SqlPersistentStore.getInstance(runner.app);
    }

    private HomeFragment home() {
        assertTrue(runner.screen(), runner.waitForFragment(HomeFragment.class, 10000));
        return runner.fragment(HomeFragment.class);
    }

    /** The stand-in's short pings may drop the socket for a moment: the app reconnects and signs in again. */
    private void awaitOnline() {
        com.mivitra.taxidriver.client.core.service.QUPService service = runner.service(com.mivitra.taxidriver.client.core.service.QUPService.class);
        assertTrue(runner.waitFor(() -> service.isConnectToServer() && runner.dispatch.isDriverConnected("drv-1"), 30000));
    }

    private void tapDuty() {
        awaitOnline();
        runner.front().findViewById(R.id.tvDutyStatus).performClick();
        runner.step();
    }

    private void bookIn() {
        tapDuty();
        assertTrue(runner.dispatch.getReceived() + runner.screen(), runner.waitFor(() -> store().getStatusDriver() == 1, 10000));
    }

    /**
     * One run through the home screen (each Robolectric run of the app is slow): duty, the ad
     * banner, the queue with the dispatcher's pushes, exit's confirmation, the drawer rows, exit.
     */
    @Test public void driverWorksFromTheHomeScreen() throws Exception {
        runner.launchSignedIn();
        HomeFragment home = home();
        assertEquals("Sedan", home.tvCarTypeHome.getText().toString());
        assertEquals("ABC 123", home.tvPlateNumberHome.getText().toString());
        TextView duty = (TextView) runner.front().findViewById(R.id.tvDutyStatus);
        assertEquals(runner.app.getString(R.string.home_off_duty), duty.getText().toString());
        assertEquals(View.GONE, home.llQueue.getVisibility());

        // The ad banner, its image loaded from the server.
        android.widget.ImageView banner = (android.widget.ImageView) home.getView().findViewById(R.id.imvAdsBanner);
        assertTrue(runner.waitFor(() -> store().getBanners() != null && banner.getVisibility() == View.VISIBLE, 10000));
        assertEquals("ad-1", store().getBanners().get(0).getId());
        assertTrue(runner.waitFor(() -> banner.getDrawable() != null, 10000));

        // On duty, with the queue panel.
        bookIn();
        assertEquals("bookIn", runner.dispatch.getState().getDriverStatus("drv-1"));
        assertEquals(runner.app.getString(R.string.home_on_duty), duty.getText().toString());
        assertEquals(View.VISIBLE, home.llQueue.getVisibility());

        // Joins a queue and leaves it after confirming.
        joinFirstQueue(home);
        assertEquals("q-airport", store().getQueueId());
        assertEquals(runner.app.getString(R.string.home_position, "1"), home.tvPosition.getText().toString());
        assertEquals(View.VISIBLE, home.llDuration.getVisibility());
        awaitOnline();
        home.btnStandQueue.performClick();
        runner.step();
        runner.answerDialog(true);
        assertTrue(runner.waitFor(() -> !store().isJoinedQueue(), 10000));
        assertTrue(runner.dispatch.getReceived().contains("leaveQueue"));
        assertEquals(runner.app.getString(R.string.home_join_queue), home.btnStandQueue.getText().toString());

        // Taken out of the queue by the dispatcher.
        joinFirstQueue(home);
        awaitOnline();
        assertTrue(runner.dispatch.kickOutQueue("drv-1"));
        String notInQueue = runner.app.getString(R.string.home_not_in_queue);
        assertTrue(runner.waitFor(() -> notInQueue.equals(home.tvPosition.getText().toString()), 10000));
        assertFalse(store().isJoinedQueue());

        // Exit while in a queue asks first; "no" keeps the driver on the home row.
        joinFirstQueue(home);
        int homeRow = rowOf(1);
        runner.openDrawerItem(8);
        runner.answerDialog(false);
        assertTrue(runner.front() instanceof QUpMainActivity);
        assertEquals(homeRow, ((ListView) runner.front().findViewById(R.id.left_drawer)).getCheckedItemPosition());
        assertFalse(runner.dispatch.getReceived().contains("logout"));

        // The fleet stops letting drivers stand in queues.
        runner.dispatch.getState().getFleet("democab").getJSONObject("settings").put("standInQueue", false);
        awaitOnline();
        assertTrue(runner.dispatch.changeConfig("drv-1"));
        assertTrue(runner.waitFor(() -> home.llQueue.getVisibility() == View.GONE, 10000));
        assertFalse(store().isJoinedQueue());

        // Off duty after confirming.
        tapDuty();
        runner.answerDialog(true);
        assertTrue(runner.waitFor(() -> store().getStatusDriver() == 2, 10000));
        assertEquals("bookOff", runner.dispatch.getState().getDriverStatus("drv-1"));
        assertEquals(runner.app.getString(R.string.home_off_duty), duty.getText().toString());

        // Each drawer row opens its screen; the fleet has dropped its banners meanwhile, so the
        // home screen opened again hides the banner. No meter row: the fleet does not require one.
        runner.dispatch.getState().getFleet("democab").put("banners", new org.json.JSONArray());
        Object[][] rows = {
                {0, com.mivitra.taxidriver.client.feature.profile.ProfileFragment.class},
                {2, com.mivitra.taxidriver.client.feature.trips.MyTripsFragment.class},
                {9, com.mivitra.taxidriver.client.feature.credit.CreditFragment.class},
                {4, com.mivitra.taxidriver.client.feature.report.ReportFragment.class},
                {5, com.mivitra.taxidriver.client.feature.inbox.InboxFragment.class},
                {7, com.mivitra.taxidriver.client.feature.about.AboutFragment.class},
                {1, HomeFragment.class}};
        for (Object[] row : rows) {
            runner.openDrawerItem((Integer) row[0]);
            @SuppressWarnings("unchecked")
            Class<? extends android.support.v4.app.Fragment> type = (Class<? extends android.support.v4.app.Fragment>) row[1];
            assertTrue(row[1] + runner.screen(), runner.waitForFragment(type, 10000));
            runner.waitFor(() -> false, 1000); // the screen's own first reply
        }
        assertEquals(-1, rowOf(6));
        android.widget.ImageView none = (android.widget.ImageView) home().getView().findViewById(R.id.imvAdsBanner);
        assertTrue(runner.waitFor(() -> store().getBanners().isEmpty() && none.getVisibility() == View.GONE, 10000));

        // With no job and no queue, exit signs out at once.
        awaitOnline();
        runner.openDrawerItem(8);
        assertTrue(runner.screen(), runner.waitForScreen(com.mivitra.taxidriver.client.feature.signin.SignInActivity.class, 10000));
        assertTrue(runner.dispatch.getReceived().contains("logout"));
    }

    /** A driver with no car chooses one and its plate, then is on duty at home. */
    @Test public void noCarDriverChoosesCarAndPlate() throws Exception {
        runner.dispatch.getState().getDriver("drv-1").put("vehicleId", "");
        runner.launch();
        assertTrue(runner.waitForScreen(com.mivitra.taxidriver.client.feature.signin.SignInActivity.class, 20000));
        runner.signIn("2025550101", "secret1");
        assertTrue(runner.screen(), runner.waitForScreen(SelectCarActivity.class, 20000));
        runner.front().findViewById(R.id.btnSelectCar).performClick();
        assertTrue(runner.waitForScreen(com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity.class, 10000));
        ListView plates = (ListView) runner.front().findViewById(R.id.lvPlateNumber);
        assertTrue(runner.screen() + runner.dispatch.getReceived(), runner.waitFor(() -> plates.getAdapter().getCount() == 2, 10000));
        // The Van's row (the second): its radio button, then the row drawn again as the list does.
        plates.getAdapter().getView(1, null, plates).findViewById(R.id.rdbPlate).performClick();
        plates.getAdapter().getView(1, null, plates);
        org.robolectric.Shadows.shadowOf(runner.front()).clickMenuItem(R.id.action_save_plate);
        assertTrue(runner.screen(), runner.waitForScreen(QUpMainActivity.class, 10000));
        HomeFragment home = home();
        assertEquals("Van", home.tvCarTypeHome.getText().toString());
        assertEquals("XYZ 789", home.tvPlateNumberHome.getText().toString());
        assertEquals("veh-2", runner.dispatch.getState().getDriver("drv-1").getString("vehicleId"));
        assertEquals("bookIn", runner.dispatch.getState().getDriverStatus("drv-1"));
    }

    /** The fleet requires a hardware meter: the drawer has its row, which opens the meter screen. */
    @Test public void requiredMeterHasItsRow() throws Exception {
        runner.dispatch.getState().getFleet("democab").getJSONObject("settings").put("hardwareMeter", true);
        runner.launchSignedIn();
        home();
        runner.openDrawerItem(6);
        assertTrue(runner.screen(), runner.waitForFragment(com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment.class, 10000));
    }

    private void joinFirstQueue(HomeFragment home) {
        awaitOnline();
        home.btnStandQueue.performClick();
        assertTrue(runner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 10000));
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        runner.answerDialog(true);
        assertTrue(runner.waitFor(() -> store().isJoinedQueue(), 10000));
    }

    private int rowOf(int menuId) {
        ListView list = (ListView) runner.front().findViewById(R.id.left_drawer);
        return ((MenuAdapter) list.getAdapter()).getPositionById(menuId);
    }
}
