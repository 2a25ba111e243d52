/*
 * Drives the meter code end to end against a GalsarenMeterPeer. Robolectric only records started
 * services, so runUntil drains each start from the shadow application and runs it, repeating until
 * a condition holds. BtMeterService starts go to one ServiceController, and each BtEventHandler
 * start goes to a fresh instance. connectedMeter must run first: it stores the meter, starts the
 * service, and waits for the connection and then for the peer to be enabled.
 */
package ca.galsaren.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.devices.GalsarenMeterPeer;

/** A paired meter reached through BtMeterService and BtStreamManager, its replies parsed by BtEventHandler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BtMeterApplication.class)
public class BtMeterServiceTest {
    private static final String ADDRESS = "00:12:6F:AA:30:01";
    private final List<Intent> states = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds at most one controller, since runUntil only creates one when the list is empty;
     * tearDown destroys it.
     */
    private final List<ServiceController<BtMeterService>> services = new ArrayList<>();
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent intent) { states.add(intent); }
    };
    private BtMeterApplication app;
    /**
     * Counts BtEventHandler intents run, one for each frame passed on to be parsed.
     */
    private int handled;

    @Before
    public void setUp() {
        app = (BtMeterApplication) RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(stateReceiver, new IntentFilter("galsaren.receivedMeterState"));
    }

    /** The broadcast manager outlives the test: the meter service stops listening to it, as on stopService. */
    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(stateReceiver);
        for (ServiceController<BtMeterService> service : services) {
            service.destroy();
        }
    }

    /** Plays the system's part (starting the services the meter code starts) until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // the sender waits up to 2 s for an ack or report it may have missed
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            Intent started;
            // getNextStartedService removes each start in the order made and gives null once none
            // are left.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                String service = started.getComponent().getClassName();
                if (service.equals(BtMeterService.class.getName())) {
                    // A second start reaches the running service, as on a device.
                    if (services.isEmpty()) {
                        services.add(Robolectric.buildService(BtMeterService.class, started).create());
                    }
                    // Every start, the first included, reaches the same controller with flags 0
                    // and start id 1.
                    services.get(0).withIntent(started).startCommand(0, 1);
                } else if (service.equals(BtEventHandler.class.getName())) {
                    // A new handler for each intent, with its onHandleIntent run here on the test
                    // thread.
                    Robolectric.buildIntentService(BtEventHandler.class, started).create().get().onHandleIntent(started);
                    handled++;
                }
            }
            // Idles again to deliver the broadcasts that handling just sent, before the condition
            // reads them.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // 1500 rounds with 10 ms sleeps give at least 15 s before the test fails.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private GalsarenMeterPeer connectedMeter() throws InterruptedException {
        GalsarenMeterPeer meter = new GalsarenMeterPeer(ADDRESS, "GAL-700", false);
        // as QUPService does with the stored meter, and once it reports connected
        app.setStoredMeterAddress(ADDRESS);
        app.setStoredDeviceName("GAL-700");
        app.startMeterService();
        BtMessageFactory.init(app);
        // Waits for the app to report the link before enableMeter is sent.
        runUntil(app::isMeterConnected);
        assertEquals(2, app.getConnectionState());
        BtMessageFactory.enableMeter();
        // Returns only once the peer is enabled, so each test starts from an enabled meter.
        runUntil(meter::isEnabled);
        return meter;
    }

    @Test
    public void tripStatesOnTheMeterReachTheApp() throws Exception {
        GalsarenMeterPeer meter = connectedMeter();
        assertTrue(meter.hire());
        // The fare of 1250 set here is what the second state report must carry.
        meter.run(1250, 900);
        meter.timeOff();
        runUntil(() -> states.size() == 2);
        assertEquals(1, states.get(0).getIntExtra("ACTIVE_STATE", -1));
        assertEquals(2, states.get(1).getIntExtra("ACTIVE_STATE", -1));
        assertEquals(1250, states.get(1).getIntExtra("TOTAL_FARE", -1));
        // each report is answered with an end of session
        runUntil(() -> Collections.frequency(meter.getCommands(), (int) 'Z') == 2);
    }

    @Test
    public void aLargeBlockIsPrintedInWholeLines() throws Exception {
        GalsarenMeterPeer meter = connectedMeter();
        StringBuilder receipt = new StringBuilder();
        // Each line pads to 12 plus 12 characters, 24 in all, so 13 lines make 312: ten whole
        // lines in the first block of 240 and three in the block of 72.
        for (int i = 0; i < 13; i++) {
            receipt.append(String.format("%-12s%12s", "Line " + i, (i * 125) + ".00"));
        }
        BtMessageFactory.printLargeBlock(receipt.toString());
        // Waits on length alone, then compares the text, so a line split or reordered still fails.
        runUntil(() -> meter.getPaper().length() == receipt.length());
        assertEquals(receipt.toString(), meter.getPaper());
        // 312 characters on a 24-column printer go out as blocks of 240 and 72
        assertEquals(2, Collections.frequency(meter.getCommands(), (int) 'd'));
    }

    @Test
    public void aFrameWithABadChecksumIsDropped() throws Exception {
        GalsarenMeterPeer meter = connectedMeter();
        meter.hire();
        // Waiting here keeps the hire report first, so the next state counted is the one sent
        // after the corrupt frame.
        runUntil(() -> states.size() == 1);
        meter.sendCorrupt();
        meter.vacant();
        runUntil(() -> states.size() == 2);
        assertEquals(0, states.get(1).getIntExtra("ACTIVE_STATE", -1));
        // Only the hire and vacant frames reached the handler; the corrupt one never did.
        assertEquals(2, handled);
    }
}
