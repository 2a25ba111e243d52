/*
 * Tests the connector that links the app to a printing meter over Bluetooth, against a meter peer
 * at a fixed address, with Robolectric running the main looper. The connector reports through a
 * MessageHandlerImpl wrapping hardwareHandler, which copies each message into a shared list. await
 * drains that list by message code, and request pairs a written command with the reply it draws.
 * The tests cover a connect followed by the print exchange, a refused connect, a link dropped by
 * the meter, and a disconnect by the driver.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.devices.PulsarMeterPeer;

/** The hardware meter with printer, reached over RFCOMM as QUPService reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothDeviceConnectorTest {
    private static final String ADDRESS = "00:1B:DC:0F:21:7A";
    /**
     * Synchronized because await iterates this list while handleMessage adds to it.
     */
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    private final Handler hardwareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // A copy is kept because the looper recycles the dispatched message once handleMessage
            // returns.
            messages.add(Message.obtain(message));
        }
    };

    private BluetoothDeviceConnector connector() {
        return new BluetoothDeviceConnector(new MessageHandlerImpl(hardwareHandler), ADDRESS);
    }

    /** Waits for the next message the connector sends and returns its object. */
    private Object await(int what) throws InterruptedException {
        // Polls for at most 500 rounds of a 10 ms sleep, about 5 s, before failing.
        for (int i = 0; i < 500; i++) {
            // Runs what the connector posted to the main looper, so its messages reach
            // handleMessage and the list.
            ShadowLooper.idleMainLooper();
            synchronized (messages) {
                for (Message m : messages) {
                    if (m.what == what) {
                        // Removing the match means a later await for the same code waits for a new
                        // message; returning at once ends the loop before the removal can disturb
                        // iteration.
                        messages.remove(m);
                        return m.obj;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("no message " + what + " in " + messages);
        // Unreachable, since fail throws; it satisfies the compiler.
        return null;
    }

    private String request(BluetoothDeviceConnector connector, String command) throws InterruptedException {
        connector.sendAsciiMessage(command);
        // Message 22 must carry exactly the bytes written: the command followed by a carriage
        // return.
        assertArrayEquals((command + "\r").getBytes(), (byte[]) await(22));
        return (String) await(21);
    }

    @Test
    public void connectsEnablesAndPrintsAReceipt() throws Exception {
        PulsarMeterPeer meter = new PulsarMeterPeer(ADDRESS, "Meter 7");
        BluetoothDeviceConnector connector = connector();
        connector.connect();
        // Messages 11 and 12 both carry the meter's name in a successful connect.
        assertEquals("Meter 7", await(11));
        assertEquals("Meter 7", await(12));
        assertEquals(BluetoothDeviceConnector.STATE_CONNECTED, connector.getState());

        assertEquals("|AK", request(connector, "|CE"));
        assertTrue(meter.isEnabled());
        // the print exchange PrintUtils runs: request, confirm, chunks, close
        assertEquals("|PA", request(connector, "|RP"));
        assertEquals("|AK", request(connector, "|CK"));
        assertEquals("|AK", request(connector, "|CP" + "  Cab#: TX-42   "));
        assertEquals("|AK", request(connector, "|CP" + "Total:     12.50"));
        assertEquals("|AK", request(connector, "|CL"));
        // Two 16-character chunks are expected back as one printed page, joined in order.
        assertEquals(Collections.singletonList("  Cab#: TX-42   Total:     12.50"), meter.getPrinted());
    }

    @Test
    public void meterThatDoesNotAnswerFailsTheConnect() throws Exception {
        new PulsarMeterPeer(ADDRESS, "Meter 7").refuseConnections();
        BluetoothDeviceConnector connector = connector();
        connector.connect();
        await(11);
        // A refused connect still sends 11, then 13 instead of 12.
        await(13);
        assertEquals(BluetoothDeviceConnector.STATE_NONE, connector.getState());
    }

    @Test
    public void droppedLinkIsReportedLostAndSendsNothingMore() throws Exception {
        PulsarMeterPeer meter = new PulsarMeterPeer(ADDRESS, "Meter 7");
        BluetoothDeviceConnector connector = connector();
        connector.connect();
        await(12);
        meter.drop();
        await(14);
        assertEquals(BluetoothDeviceConnector.STATE_NONE, connector.getState());
        connector.sendAsciiMessage("|CE");
        // Lets any posted write run before checking that the meter received nothing.
        ShadowLooper.idleMainLooper();
        assertTrue(meter.getReceived().isEmpty());
    }

    @Test
    public void driverDisconnectIsReportedAsDisconnected() throws Exception {
        // The peer is created without keeping a reference; only its existence is needed for the
        // connect to reach message 12.
        new PulsarMeterPeer(ADDRESS, "Meter 7");
        BluetoothDeviceConnector connector = connector();
        connector.connect();
        await(12);
        connector.disconnect();
        await(13);
        assertEquals(BluetoothDeviceConnector.STATE_NONE, connector.getState());
    }
}
