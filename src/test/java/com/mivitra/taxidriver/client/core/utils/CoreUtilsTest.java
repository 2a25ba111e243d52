/*
 * Checks shared helpers. It covers the RxJava transformer that runs work off the main thread and
 * delivers results on it, decoding of route polylines, and the id-based equality that lets chat
 * and inbox rows be found. It also covers turning additional services to text and back,
 * currency-aware amounts and rounding, Base64 for uploads, and email validation. Under Robolectric
 * the main looper only runs when a test idles it, so the threading test has to drive it by hand.
 */
package com.mivitra.taxidriver.client.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.book.AddiServicesModel;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreUtilsTest {

    @Test
    public void applyWorksOffMainThreadAndDeliversOnIt() throws Exception {
        // The values are written from other threads, so they need holders that lambdas can capture
        // and that publish the writes.
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> receiver = new AtomicReference<>();
        Observable.fromCallable(() -> {
            worker.set(Thread.currentThread());
            return 1;
        }).compose(Observables.apply()).subscribe(one -> receiver.set(Thread.currentThread()));

        // The loop polls up to 100 times, 20 ms apart, which is about two seconds. Sleeping gives
        // the worker time to finish, and idling the main looper runs the delivery queued there.
        // The loop stops as soon as the result has arrived.
        for (int i = 0; i < 100 && receiver.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertSame(Looper.getMainLooper().getThread(), receiver.get());
    }

    @Test
    public void routePolylineDecodes() {
        List<LatLng> points = DirectionUtils.decodePolyLineDirection("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        // The coordinates are doubles, so they are compared within 1e-9.
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.2, points.get(0).longitude, 1e-9);
        assertEquals(43.252, points.get(2).latitude, 1e-9);
        assertEquals(-126.453, points.get(2).longitude, 1e-9);
    }

    @Test
    public void chatStatusAndInboxCopiesFindTheirRows() {
        // Resource 0 is never inflated because the test only calls getPosition, which finds the
        // item through equals.
        ArrayAdapter<Message> chat = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0);
        chat.add(new Message("B1", "chat-B1-1", true, "on my way", "Dec 18, 09:00 AM", 2));
        chat.add(new Message("B1", "chat-B1-2", true, "here", "Dec 18, 09:05 AM", 2));
        // A delivery receipt carries only the ids.
        assertEquals(1, chat.getPosition(new Message("B1", "chat-B1-2", true, null, null, 1)));

        List<Inbox> inbox = new ArrayList<>();
        inbox.add(new Gson().fromJson("{\"_id\":\"i7\",\"subject\":\"Hi\",\"read\":false}", Inbox.class));
        // An Inbox holding only its _id equals the full one, so indexOf finds it at 0.
        assertEquals(0, inbox.indexOf(new Gson().fromJson("{\"_id\":\"i7\"}", Inbox.class)));
    }

    @Test
    public void bookServicesSurviveTheirStoredText() {
        // The second service has no serviceId and no active flag.
        ArrayList<AddiServicesModel> services = AddiServicesModel.get(
                "[{\"serviceId\":\"s1\",\"serviceName\":\"Child seat\",\"fee\":5,\"active\":true},{\"serviceName\":\"Pet\",\"fee\":3}]");
        // The list goes to text and is read back, so the asserts check what survives the stored
        // form.
        ArrayList<AddiServicesModel> back = AddiServicesModel.get(AddiServicesModel.get(services));
        assertEquals("Child seat", back.get(0).getServiceName());
        assertTrue(back.get(0).isActive());
        // A service stored without an active flag reads back as inactive.
        assertFalse(back.get(1).isActive());
        assertEquals(3, back.get(1).getFee(), 0);
        // Null text gives a null list rather than an empty one.
        assertEquals(null, AddiServicesModel.get((String) null));
    }

    @Test
    public void receiptAmountsFollowTheReceiptCurrency() {
        // typed digits are minor units of the receipt's currency: yen has none, whatever the locale
        assertEquals(NumberUtils.roundNumber("JPY", 1234), NumberUtils.formatText("1234", "JPY"));
        // Dollars have two minor digits, so "1234" means 12.34.
        assertEquals(NumberUtils.roundNumber("USD", 12.34), NumberUtils.formatText("1234", "USD"));
        // half a cent rounds up
        assertEquals(1.01, NumberUtils.round(1.005, 2), 0);
    }

    @Test
    public void uploadEncodingAndEmailRule() {
        byte[] image = new byte[300];
        String encoded = Base64.encodeBytes(image);
        assertFalse(encoded.contains("\n"));
        // 300 bytes become exactly 400 characters (300 / 3 × 4), with no line breaks even past 76
        // characters.
        assertEquals(400, encoded.length());
        assertTrue(EmailValidator.validate("driver.one@fleet.example.com"));
        assertFalse(EmailValidator.validate("driver@fleet"));
        // Null input gives false rather than throwing.
        assertFalse(EmailValidator.validate(null));
    }
}
