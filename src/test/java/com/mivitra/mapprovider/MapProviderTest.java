/*
 * Runs MapProvider against a local MapServer that is created before each test and stopped after
 * it. Every request ends in one callback on a Result, which the test polls by running the main
 * looper. The tests cover geocoding, directions, the distance matrix, the switch to a second URL
 * path when the first is down, the error outcomes, and the URL signer. Expected distances come
 * from Location.distanceBetween, not fixed numbers.
 */
package com.mivitra.mapprovider;

import android.app.Application;
import android.location.Location;

import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.utils.UrlSigner;
import com.mivitra.mapserver.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapProviderTest {

    /**
     * A new server for each test, so the request log and any paths set down do not carry over.
     */
    private MapServer server;

    /** Records the one callback a request ends in. */
    static class Result implements MapProviderCallBack {
        MapProviderResponse response;
        /**
         * Stays null until a callback arrives. A failure records its code, as in "failure 503".
         */
        String outcome;

        @Override public void onResponse(MapProviderResponse response) { this.response = response; outcome = "response"; }
        @Override public void onFailure(String errorCode) { outcome = "failure " + errorCode; }
        @Override public void onAuthError() { outcome = "auth"; }
        @Override public void onNetworkError() { outcome = "network"; }

        /**
         * Polls up to 1000 times with 10 ms sleeps. It returns even if no callback came, leaving
         * outcome null so the next assertEquals fails.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 1000 && outcome == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        server = new MapServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private MapProvider provider(String token) {
        // The fleet id, token and channel given here reappear in the fallback query string checked
        // below.
        return new MapProvider(false, server.url(), "fleet1", token, "android_v3_appalpha", null);
    }

    /**
     * distanceBetween writes the distance in metres into result[0].
     */
    private static float metres(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }

    @Test
    public void geoCodingNamesTheNearestPlaceAtThePoint() throws Exception {
        Result result = new Result();
        provider("token1").geoCoding("40.7129,-74.0061", result);

        assertEquals("response", result.await().outcome);
        BookingLocation place = ((PlaceDetailResponse) result.response).getSearchDetail();
        assertEquals("260 Broadway, Springfield 10007", place.getAddress());
        assertEquals("10007", place.getZipCode());
        // The place keeps the exact queried point string, not coordinates of its own.
        assertEquals("40.7129,-74.0061", place.getLatLngString());
    }

    @Test
    public void directionGoesThroughTheWaypoints() throws Exception {
        Result result = new Result();
        provider("token1").direction("40.7128,-74.0060", new String[]{"40.6413,-73.7781", "40.7794,-73.9632"}, false, result);

        assertEquals("response", result.await().outcome);
        DirectionResponse route = (DirectionResponse) result.response;
        // The expected distance sums the legs from the start to 40.7794 and then on to 40.6413.
        double expected = metres(40.7128, -74.0060, 40.7794, -73.9632) + metres(40.7794, -73.9632, 40.6413, -73.7781);
        // Allows 1% of the expected distance as tolerance.
        assertEquals(expected, route.getDistance(), expected * 0.01);
        // Duration is distance over 40 km/h, which is about 11.11 m/s, within 3 s. For example,
        // 20000 m gives about 1800 s.
        assertEquals(route.getDistance() / (40 / 3.6), route.getDuration(), 3);
        // Southwest takes the smallest latitude among the points and northeast the largest.
        assertEquals(40.6413, route.getBounds().southwest.latitude, 1e-9);
        assertEquals(40.7794, route.getBounds().northeast.latitude, 1e-9);
    }

    @Test
    public void distanceMatrixHasOneRowPerOrigin() throws Exception {
        Result result = new Result();
        provider("token1").distancematrix("40.7128,-74.0060|40.7506,-73.9935", "40.6413,-73.7781", result);

        assertEquals("response", result.await().outcome);
        DistanceMatrixResponse matrix = (DistanceMatrixResponse) result.response;
        // Rows follow origins and columns follow destinations, each within 250 m.
        assertEquals(metres(40.7128, -74.0060, 40.6413, -73.7781), matrix.getDistance(0, 0), 250);
        assertEquals(metres(40.7506, -73.9935, 40.6413, -73.7781), matrix.getDistance(1, 0), 250);
    }

    @Test
    public void fallsBackToTheQUpPathAndStaysThere() throws Exception {
        // Requests under /maps/api/ now fail, which forces the fallback path.
        server.setDown("/maps/api/", true);
        MapProvider provider = provider("token1");

        Result first = new Result();
        provider.distancematrix("40.7128,-74.0060", "40.6413,-73.7781", first);
        assertEquals("response", first.await().outcome);
        List<String> requests = server.requests();
        // Exactly two requests: the failed first-path call, then the fallback.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).startsWith("/maps/api/distancematrix/json?"));
        assertTrue(requests.get(1).startsWith("/api/mapProvider/distancematrix?"));
        assertTrue(requests.get(1).contains("fleetId=fleet1&token=token1&channel=android_v3_appalpha"));

        Result second = new Result();
        provider.roundtrip("40.7128,-74.0060", "40.7506,-73.9935", second);
        assertEquals("response", second.await().outcome);
        // Only one more request arrives, and it goes to the fallback path, so the provider keeps
        // using it without retrying the first path.
        assertEquals(3, server.requests().size());
        assertTrue(server.requests().get(2).startsWith("/api/mapProvider/distancematrix?"));
    }

    @Test
    public void reportsWhenTheQUpPathFailsToo() throws Exception {
        server.setDown("/maps/api/", true);
        Result noToken = new Result();
        provider(null).direction("40.7128,-74.0060", "40.6413,-73.7781", true, noToken);
        // A null token on the fallback path ends in the auth callback.
        assertEquals("auth", noToken.await().outcome);

        server.setDown("/api/mapProvider/", true);
        Result down = new Result();
        provider("token1").geoCoding("40.7128,-74.0060", down);
        // With both paths down, the failure carries code 503.
        assertEquals("failure 503", down.await().outcome);
    }

    @Test
    public void signsWithUrlSafeHmacSha1() throws Exception {
        // the published example of this signing scheme
        assertEquals("chaRF2hTJKOScPr-RQCEhZbSzIE=", new UrlSigner("vNIXE0xscrmjlyV-12Nj_BvUPaw=")
                .signRequest("/maps/api/geocode/json", "address=New+York&client=clientID"));
    }
}
