package com.mivitra.taxidriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Not a test: starts the stand-ins and the app from its launcher under Robolectric, pointed at them
 * through the app's own setting, and prints each screen it reaches. Kept out of the normal run; the
 * README's start command runs it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, so javax.net.ssl.trustStore trusts the map server's Google side
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner("democab");
        runner.print = true;
        runner.moveTo(40.7128, -74.0060);
        runner.launchSignedIn();
        runner.waitFor(() -> false, Long.getLong("startapp.seconds", 20) * 1000);
        runner.stop();
    }
}
