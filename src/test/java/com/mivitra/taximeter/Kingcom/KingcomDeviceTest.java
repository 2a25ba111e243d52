/*
 * Runs KingcomDevice under Robolectric with the USB host shadowed by KingcomMeterDevice, so a
 * meter the test plugs in answers the device's polls over serial. Each listener callback is queued
 * in heard, either as a car or status string or as a RideInfo. next takes them in arrival order
 * and fails the test after five seconds with nothing heard. start wires the device up in the same
 * order the service uses, and tearDown destroys it.
 */
package com.mivitra.taximeter.Kingcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.devices.KingcomMeterDevice;

/** The meter's car and ride frames, polled over the USB serial link, reach the app's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = KingcomMeterDevice.UsbHost.class)
public class KingcomDeviceTest {
    /**
     * Filled by the device's polling, drained by the test; a blocking queue lets the test wait for
     * callbacks arriving from another thread.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    private KingcomDevice kingcom;

    private final IKingcomListener listener = new IKingcomListener() {
        @Override
        public void onCarChanged(CarInfo car, String status) {
            // Car frames become "toString|status|distance" so tests can match the tail; a null car
            // means a connection status, queued as that status string.
            heard.add(car != null ? car.toString() + "|" + car.getCarStatus() + "|" + car.getDistance() : status);
        }

        @Override
        public void onRideChanged(RideInfo ride) {
            heard.add(ride);
        }
    };

    private KingcomDevice start() {
        // as QUPService starts it
        kingcom = new KingcomDevice(RuntimeEnvironment.getApplication(), listener);
        // A short interval keeps polls frequent enough for the five-second waits.
        kingcom.setInterval(50);
        kingcom.startConnection();
        kingcom.resumeConnection();
        return kingcom;
    }

    private Object next() throws InterruptedException {
        Object o = heard.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing heard from the meter", o);
        return o;
    }

    @After
    public void tearDown() {
        // Null when a test failed before start ran.
        if (kingcom != null) {
            kingcom.destroyConnection();
        }
    }

    @Test
    public void carThenRideInfoReachTheListener() throws Exception {
        // Each test plugs its meter in under its own USB path.
        KingcomMeterDevice meter = KingcomMeterDevice.plugIn("/dev/bus/usb/001/002");
        meter.startTrip();
        meter.drive(2.5, 8000, 106.70, 10.77);
        start();
        String car = (String) next();
        // kilometres from the meter become metres
        assertTrue(car, car.startsWith("CarInfo: Amount 20000.0, Distance 2500.0, status 3"));
        meter.endTrip();
        Object o;
        // Car frames may still arrive before the ride report; they are skipped until a RideInfo
        // comes.
        while (!((o = next()) instanceof RideInfo)) { }
        RideInfo ride = (RideInfo) o;
        assertTrue(ride.isFinish());
        assertEquals(20000, ride.getAmount(), 0);
        assertEquals(2500, ride.getDistance(), 0);
        assertEquals(106.70, ride.getEndLongitude(), 1e-6);
        // after the ride report polling returns to car info, with the meter free again
        while (!(o = next()).toString().endsWith("|" + CarInfo.AVALABLE + "|2500.0")) { }
    }

    @Test
    public void pausedTripGivesARideNotYetFinished() throws Exception {
        KingcomMeterDevice meter = KingcomMeterDevice.plugIn("/dev/bus/usb/001/003");
        meter.startTrip();
        meter.stopTrip();
        start();
        // a stopped trip is not reported as car data: the ride is asked for instead
        Object o = next();
        assertTrue(String.valueOf(o), o instanceof RideInfo);
        assertFalse(((RideInfo) o).isFinish());
        assertNull(((RideInfo) o).getEndTime());
    }

    @Test
    public void withoutAMeterEachPollReportsNotConnected() throws Exception {
        start();
        // With no meter plugged in, the listener gets a null car, so the status constant itself is
        // queued.
        assertEquals(KingcomDevice.STATUS_NOT_CONNETED, next());
    }
}
