/*
 * Runs the app end to end for a fleet that requires a hardware meter, driving screens through
 * AppRunner and meter peers that answer over Bluetooth. Each test opens drawer row 6, picks a
 * meter kind by its radio button, presses connect, and chooses the first paired device on
 * DeviceListActivity. It then checks the status text and what the meter received. Covered are a
 * connect followed by printing a receipt with an out-of-paper retry, a connect the meter refuses,
 * and a trip that the meter picks up and drops off, through to a cash payment. setUp and tearDown
 * give each test a fresh runner and clear a static trip.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taximeter.Kingcom.CarInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.devices.GalsarenMeterPeer;
import standin.devices.PulsarMeterPeer;

/** The hardware meters, driven from the app's start: the fleet requires a hardware meter. */
@RunWith(RobolectricTestRunner.class)
public class HardwareMeterJobsTest {
    private static final String PULSAR = "00:1B:DC:0F:21:7A";
    private static final String GALSAREN = "00:12:6F:AA:30:01";
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner("democab");
        // Without this setting the drawer has no meter row, as rowOf(6) returning -1 in
        // HomeJobsTest shows, so openDrawerItem(6) would not reach HardwareMeterFragment.
        runner.dispatch.getState().setFleetSetting("democab", "hardwareMeter", true);
        runner.moveTo(38.8977, -77.0365);
        // A static field outlives the runner between tests; it is cleared so the trip read at the
        // end of the trip test comes only from that test.
        DriverActivity.carInfoTrip = null;
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    private String text(int id) {
        return ((TextView) runner.front().findViewById(id)).getText().toString();
    }

    @Test
    public void driverConnectsThePulsarMeterAndPrintsAReceipt() {
        PulsarMeterPeer meter = new PulsarMeterPeer(PULSAR, "Pulsar 7");
        runner.launchSignedIn();
        runner.openDrawerItem(6);
        assertTrue(runner.waitForFragment(HardwareMeterFragment.class, 5000));
        runner.front().findViewById(R.id.radio_pulsar).performClick();
        runner.front().findViewById(R.id.btnHWConnect).performClick();
        assertTrue(runner.waitForScreen(DeviceListActivity.class, 5000));
        ListView paired = (ListView) runner.front().findViewById(R.id.lvPairedDevices);
        // Position 0 is the first paired row; each test creates a single peer.
        paired.performItemClick(null, 0, 0);
        // The fragment is looked up again inside the wait because the device list returns to it
        // asynchronously.
        assertTrue(runner.waitFor(() -> runner.fragment(HardwareMeterFragment.class) != null
                && text(R.id.tvHWStatus).equals("Connected to Pulsar 7"), 10000));
        // QUPService enables the meter: |CE three times
        assertTrue(runner.waitFor(() -> meter.getReceived().size() == 3, 10000));
        assertTrue(meter.isEnabled());

        runner.openDrawerItem(4);
        assertTrue(runner.waitForFragment(ReportFragment.class, 5000));
        runner.front().findViewById(R.id.tvReceipt).performClick();
        // The receipts load after the screen opens, so the wait needs both the activity and a
        // non-empty list.
        assertTrue(runner.waitFor(() -> runner.front() instanceof ReceiptActivity
                && ((ListView) runner.front().findViewById(R.id.lvReceipts)).getCount() > 0, 10000));
        // Opens the first receipt through the fragment's own handler rather than a click on the
        // list.
        runner.fragment(ReceiptFragment.class).OnItemClick(0);
        assertTrue(runner.waitForScreen(ReceiptDetailActivity.class, 5000));
        Activity detail = runner.front();
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.action_printer).isVisible());
        // out of paper: the driver is told, nothing prints
        meter.setPaperOut(true);
        shadowOf(detail).clickMenuItem(R.id.action_printer);
        // Each check guards the next, so a dialog that is not showing, or has no message view,
        // makes the poll return false instead of throwing.
        assertTrue(runner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_mess) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_mess)).getText().toString()
                .equals("The printer is out of paper."), 5000));
        // Dismisses the out-of-paper dialog before paper is restored and the print is retried.
        runner.answerDialog(true);
        meter.setPaperOut(false);
        shadowOf(detail).clickMenuItem(R.id.action_printer);
        // the receipt goes out in 240-character chunks, 2 s apart, once: the failed print takes no part
        assertTrue(waitWithClock(() -> !meter.getPrinted().isEmpty(), 30000));
        List<String> commands = meter.getReceived();
        // Two |RP appear, one for each tap on the printer item, but only one |CK follows them, so
        // the out-of-paper attempt stops after its request.
        assertEquals("[|CE, |CE, |CE, |RP, |RP, |CK]", commands.subList(0, 6).toString());
        assertEquals("|CL", commands.get(commands.size() - 1));
        String page = meter.getPrinted().get(0);
        // Equal first and last positions mean the page holds no second TRIP: after the expected
        // one; the page is the failure message.
        assertEquals(page, page.indexOf("TRIP:      B0902"), page.lastIndexOf("TRIP:"));
        assertTrue(page, page.contains("Miles:      9.51"));
    }

    @Test
    public void pulsarMeterThatDoesNotAnswerShowsTheFailure() {
        new PulsarMeterPeer(PULSAR, "Pulsar 7").refuseConnections();
        runner.launchSignedIn();
        runner.openDrawerItem(6);
        assertTrue(runner.waitForFragment(HardwareMeterFragment.class, 5000));
        runner.front().findViewById(R.id.radio_pulsar).performClick();
        runner.front().findViewById(R.id.btnHWConnect).performClick();
        assertTrue(runner.waitForScreen(DeviceListActivity.class, 5000));
        ((ListView) runner.front().findViewById(R.id.lvPairedDevices)).performItemClick(null, 0, 0);
        assertTrue(runner.waitFor(() -> runner.fragment(HardwareMeterFragment.class) != null
                && text(R.id.tvHWStatus).equals("The meter could not be connected."), 10000));
        // After the failure the button reads Connect again and the other meter's radio button can
        // be clicked, so the driver can choose again.
        assertEquals("Connect", text(R.id.btnHWConnect));
        assertTrue(runner.front().findViewById(R.id.radio_galsaren620).isClickable());
    }

    /** Runs the app with its clock moving, for what it posts with a delay. */
    private boolean waitWithClock(java.util.function.BooleanSupplier condition, long millis) {
        // Each poll advances the main looper by 250 ms of test time, so a post delayed 2 s runs
        // after 8 polls.
        return runner.waitFor(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, millis);
    }

    @Test
    public void galsarenMeterPicksUpAndDropsOffATrip() {
        GalsarenMeterPeer meter = new GalsarenMeterPeer(GALSAREN, "GAL-620", false);
        runner.dispatch.setOfferOnBookIn(0);
        runner.launchSignedIn();
        runner.openDrawerItem(6);
        assertTrue(runner.waitForFragment(HardwareMeterFragment.class, 5000));
        runner.front().findViewById(R.id.radio_galsaren620).performClick();
        runner.front().findViewById(R.id.btnHWConnect).performClick();
        assertTrue(runner.waitForScreen(DeviceListActivity.class, 5000));
        ((ListView) runner.front().findViewById(R.id.lvPairedDevices)).performItemClick(null, 0, 0);
        // QUPService starts BtMeterService on the chosen meter and enables it once connected
        assertTrue(waitWithClock(() -> runner.fragment(HardwareMeterFragment.class) != null
                && text(R.id.tvHWStatus).equals("Connected to Galsaren meter") && meter.isEnabled(), 10000));
        // The chosen meter's address has to be stored by the meter application as well as
        // connected.
        assertEquals(GALSAREN, BtMeterApplication.getAppInstance().getStoredMeterAddress());
        runner.openDrawerItem(1);
        assertTrue(runner.waitForFragment(HomeFragment.class, 5000));
        assertEquals("Meter: Connected", text(R.id.tvMeter));

        // on duty, the offer accepted and the driver at the pick-up
        runner.front().findViewById(R.id.tvDutyStatus).performClick();
        // Waits on the dispatcher's record of the driver, not on the screen, before the arrival is
        // sent.
        assertTrue(runner.waitFor(() -> "bookIn".equals(runner.dispatch.getState().getDriverStatus("drv-1")), 10000));
        runner.arrive("1002");
        assertTrue(runner.dispatch.getReceived().contains("arrive"));

        // hired on the meter picks the passenger up, time off drops them off at the meter's fare
        assertTrue(meter.hire());
        // The screen dump is the failure message; the booking must reach engaged on the dispatcher
        // after the meter is hired.
        assertTrue(runner.screen(), waitWithClock(() -> "engaged".equals(runner.dispatch.getState().getBooking("1002").optString("status")), 10000));
        meter.run(2225, 9000);
        meter.addExtras(150);
        meter.timeOff();
        // The failure message adds what dispatch received, to show how far the close got.
        assertTrue(runner.screen() + runner.dispatch.getReceived(), waitWithClock(() -> runner.page(PendingReceiptFragment.class) != null, 20000));
        // the trip is closed with the meter's fare: dispatch is asked for the fleet's fare for it
        assertTrue(runner.dispatch.getReceived().contains("getFleetFareForHW"));
        assertEquals("$23.75", text(R.id.tvTotalReceipt));
        // The trip kept in the static field must have moved to its stopped state.
        assertEquals(CarInfo.STOP_TRIP, DriverActivity.carInfoTrip.getCarStatus());
        // paid in cash (a booking with no added services)
        runner.tap(runner.front().findViewById(R.id.btnCash));
        // Runs the work that the tap posted, so the confirmation dialog exists before it is
        // answered.
        runner.step();
        runner.answerDialog(true);
        assertTrue(runner.screen(), runner.waitForScreen(PaymentCompletedActivity.class, 10000));
        // The payment has to reach the dispatcher, which marks booking 1002 completed.
        assertEquals("completed", runner.dispatch.getState().getBooking("1002").optString("status"));
    }
}
