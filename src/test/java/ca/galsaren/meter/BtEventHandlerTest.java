/*
 * Feeds BtEventHandler reply intents by hand and checks the local broadcasts it sends. setUp
 * registers one receiver for four actions and builds the handler as an intent service. reply packs
 * a command byte and data bytes into an intent and runs onHandleIntent on the test thread. It then
 * idles the main looper so the broadcasts arrive before the asserts read received.
 */
package ca.galsaren.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The meter's replies, as BtStreamManager hands them on, become the broadcasts the app reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BtMeterApplication.class)
public class BtEventHandlerTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Intent> received = new ArrayList<>();
    private BtEventHandler handler;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // Only these four actions are counted, so an assert that nothing arrived covers just them.
        for (String action : new String[] {"galsaren.receivedMeterState", "galsaren.receivedTripInfo",
                "galsaren.receivedMeterConfig", "galsaren.receivedCurrentRate"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { received.add(intent); }
        }, filter);
        handler = Robolectric.buildIntentService(BtEventHandler.class).create().get();
    }

    private void reply(int cmd, String data) {
        Intent intent = new Intent();
        intent.putExtra("CMD", (byte) cmd);
        intent.putExtra("DATA", data.getBytes());
        handler.onHandleIntent(intent);
        // LocalBroadcastManager hands broadcasts over on the main looper; without this idle the
        // list would still be empty here.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void meterStateReplyCarriesStateAndFare() {
        reply(65, "11012500000000000");
        Intent state = received.get(0);
        assertEquals("galsaren.receivedMeterState", state.getAction());
        assertEquals(1, state.getIntExtra("ACTIVE_STATE", -1));
        assertEquals(1250, state.getIntExtra("TOTAL_FARE", -1));
    }

    @Test
    public void shortStateReplyCarriesOnlyTheState() {
        reply(65, "4");
        assertEquals(4, received.get(0).getIntExtra("ACTIVE_STATE", -1));
        // The -1 default comes back, so a one-character reply sets no fare extra.
        assertEquals(-1, received.get(0).getIntExtra("TOTAL_FARE", -1));
    }

    @Test
    public void tripInfoTooShortIsDropped() {
        reply(75, "0000");
        assertEquals(0, received.size());
    }

    @Test
    public void suppressedConfigStillSetsPrinterWidth() {
        // A static flag shared by every test; it is set back at the end so later tests see config
        // broadcasts again.
        BtEventHandler.meterConfigEnabled = false;
        reply(99, "0CHKSVERSION01XXXXX2");
        assertEquals(0, received.size());
        // The width is still taken from the suppressed reply; printerColumns is static as well.
        assertEquals(32, BtEventHandler.printerColumns);
        BtEventHandler.meterConfigEnabled = true;
    }
}
