/*
 * Launches the app under Robolectric through AppRunner with fleet democab at a fixed position,
 * then checks where startup routes and how the app keeps its session with the dispatch server.
 * setUp gives each test a fresh runner and tearDown stops it. count tallies entries in the
 * server's received log, so tests can compare register calls before and after a boot, a relaunch
 * or a reconnect. network fakes a Wi-Fi change through the shadowed ConnectivityManager plus a
 * CONNECTIVITY_ACTION broadcast. near tests a reported latitude.
 */
package com.mivitra.taxidriver.client.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's start against the dispatch stand-in: routing, the stored driver, position, reconnects. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner("democab");
        runner.moveTo(40.7128, -74.0060);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    @Test
    public void freshInstallGoesToSignInAfterRetryingABadConnection() throws Exception {
        // With the server stopped before launch, the first request fails and the connection-error
        // dialog appears.
        runner.dispatch.stop();
        runner.launch();
        String message = runner.app.getString(R.string.error_connection);
        assertTrue(runner.waitFor(() -> runner.dialogText().contains(message), 15000));

        runner.dispatch.start();
        // The retry is answered only after the server is up again and the device settings name its
        // URL.
        DeviceDB.getInstance(runner.app).addTestingInfo(runner.dispatch.getUrl(), "democab", 0, true, runner.maps.url());
        runner.answerDialog(true);
        assertTrue(runner.screen(), runner.waitForScreen(SignInActivity.class, 15000));
        assertTrue(runner.dispatch.getReceived().contains("/api/fleet/getInfo"));
    }

    @Test
    public void storedDriverSignsInAgainOnBootAndOnLaunch() {
        runner.launchSignedIn();
        runner.kill();
        // Register calls so far. Only calls added after this point count towards the boot and the
        // relaunch.
        int registers = count("register");
        runner.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(runner.waitFor(() -> count("register") > registers && runner.dispatch.isDriverConnected("drv-1"), 20000));

        runner.kill();
        runner.launch();
        assertTrue(runner.screen(), runner.waitForScreen(QUpMainActivity.class, 20000));
        // One register from the boot broadcast and one from the relaunch. If registers was 1, the
        // log must hold exactly 3.
        assertEquals(registers + 2, count("register"));
    }

    @Test
    public void positionReachesTheServerAcrossANetworkLoss() {
        runner.launchSignedIn();
        runner.moveTo(40.7150, -74.0060);
        assertTrue(runner.waitFor(() -> near(runner.dispatch.getState().getPosition("drv-1"), 40.7150), 20000));

        int registers = count("register");
        // Preset to strong so that the wait below proves the disconnect broadcast changed the
        // value.
        DriverActivity.current3GStatus = R.string.three_g_strong;
        network(NetworkInfo.State.DISCONNECTED);
        assertTrue(runner.dispatch.dropConnection("drv-1"));
        assertTrue(runner.waitFor(() -> DriverActivity.current3GStatus == R.string.three_g_disconnect, 10000));

        network(NetworkInfo.State.CONNECTED);
        QUPService service = runner.service(QUPService.class);
        // Reconnection shows as a new register call together with the service being connected and
        // authenticated again.
        assertTrue(runner.waitFor(() -> count("register") > registers && service.isConnectToServer() && service.isAuthenticate, 20000));
        runner.moveTo(40.7175, -74.0060);
        assertTrue(runner.waitFor(() -> near(runner.dispatch.getState().getPosition("drv-1"), 40.7175), 20000));
    }

    /** The Wi-Fi goes down or comes back, and the system says so. */
    private void network(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // valueOf(state.name()) works for the two states passed here, because CONNECTED and
        // DISCONNECTED exist in both enums.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        runner.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private int count(String action) {
        int n = 0;
        for (String received : runner.dispatch.getReceived()) {
            // Exact match, so path entries such as /api/fleet/getInfo never count as an action.
            if (received.equals(action)) {
                n++;
            }
        }
        return n;
    }

    private static boolean near(JSONArray position, double lat) {
        // A position not yet reported (null) gives false. Only latitude is compared, within 1e-4
        // degrees, because longitude stays the same throughout.
        return position != null && Math.abs(position.optDouble(0) - lat) < 1e-4;
    }
}
