/*
 * Runs QUpLocationApi calls against a local MapServer. Before each test the server is started and
 * its url is stored as the map server in DeviceDB's testing info, which QUpRestAdapter.createApi
 * then uses for the API it builds; after each test the server is stopped. One test covers the
 * calls that take a fleet and token, the other the Google-style calls; blockingFirst waits for
 * each call's first answer. Route distances are judged against the straight-line distance between
 * the same points.
 */
package com.mivitra.taxidriver.client.core.mapprovider;

import android.app.Application;
import android.location.Location;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.mapserver.MapServer;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QUpLocationApiTest {

    private MapServer server;
    private QUpLocationApi api;

    @Before
    public void start() throws Exception {
        server = new MapServer();
        Application app = RuntimeEnvironment.getApplication();
        // the sign-in screen's change-server setting: dispatch server, fleet, ..., map server
        DeviceDB.getInstance(app).addTestingInfo("http://127.0.0.1:9", "fleet1", 1, false, server.url());
        api = QUpRestAdapter.createApi(app, QUpLocationApi.class, true);
    }

    @After
    public void stop() {
        // Stopping after each test frees the server before the next test starts a new one.
        server.stop();
    }

    /**
     * Location.distanceBetween writes the distance between the two points, in metres, into
     * result[0].
     */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }

    @Test
    public void qupCallsAnswerFromTheGivenPoints() {
        PlaceAutocomplete found = api.autocomplete("fleet1", "token1", "city hall", "android_v3", "tencent")
                .blockingFirst().getAutocompleteList().get(0);
        // The expected coordinate is written as -74.006 with no trailing zero, so the string
        // comparison must use that form.
        assertNull(found.placeId);
        assertEquals("City Hall, 260 Broadway, Springfield 10007", found.description);
        assertEquals("40.7128,-74.006", found.getSearchDetail().getLatLngString());

        BookingLocation address = api.addressFromLocation("fleet1", "token1", "40.7795,-73.9633", "android_v3", "google")
                .blockingFirst().getSearchDetail();
        assertEquals("1000 Fifth Avenue, Springfield 10028", address.getAddress());

        DirectionResponse route = api.directions("fleet1", "token1", "40.7128,-74.0060", "40.7506,-73.9935",
                "android_v3", "metric", false, "google").blockingFirst();
        // The 1% tolerance accepts a route distance within expected * 0.01 metres of the
        // straight-line distance, about 4.4 km apart here, so roughly 44 m either way.
        double expected = metres(40.7128, -74.0060, 40.7506, -73.9935);
        assertEquals(expected, route.getDistance(), expected * 0.01);
    }

    @Test
    public void googleStyleCallsAnswerFromTheGivenPlaces() {
        BookingLocation detail = api.detailGG("place-central-station", "en", "key").blockingFirst().getSearchDetail();
        assertEquals("1 Station Square, Springfield 10001", detail.getAddress());
        assertEquals("Springfield", detail.getVicinity());
        assertEquals("40.7506,-73.9935",
                api.geocodeDetailGG("place-central-station", "en", "key").blockingFirst().getSearchDetail().getLatLngString());

        // The reverse geocode for these coordinates is expected to carry zip code 11430.
        assertEquals("11430", api.addressFromLocationGG("40.6414,-73.7782").blockingFirst().getSearchDetail().getZipCode());

        double expected = metres(40.7128, -74.0060, 40.6413, -73.7781);
        // The same 1% tolerance as the fleet-style route, applied to the longer trip ending at
        // 40.6413,-73.7781.
        assertEquals(expected, api.directionsGG("40.7128,-74.0060", "40.6413,-73.7781", false).blockingFirst().getDistance(),
                expected * 0.01);
    }
}
