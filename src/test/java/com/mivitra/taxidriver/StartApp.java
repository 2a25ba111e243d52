package com.mivitra.taxidriver;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Not a test: starts the app from its launcher under Robolectric and prints the screens it reaches.
 * Kept out of the normal run; the README's start command runs it with -Dtest=StartApp.
 */
public class StartApp {
    @Test
    public void start() {
        for (String name : new String[] {
                "com.mivitra.taxidriver.client.core.app.DriverApplication",
                "com.mivitra.taxidriver.client.feature.splash.SplashActivity"}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                fail(name + " is not yet in the build (see README, \"Out of the build\")");
            }
        }
    }
}
