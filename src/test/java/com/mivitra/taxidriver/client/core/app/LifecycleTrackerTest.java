package com.mivitra.taxidriver.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The screen in front and the foreground/background changes, as the tracker sees the
 * application's activities once registered the way DriverApplication registers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleTrackerTest {

    @Test
    public void tracksFrontScreenAndForeground() {
        LifecycleTracker tracker = new LifecycleTracker();
        Application application = RuntimeEnvironment.getApplication();
        application.registerComponentCallbacks(tracker);
        application.registerActivityLifecycleCallbacks(tracker);
        final List<String> calls = new ArrayList<>();
        tracker.registerListener(new LifecycleTracker.Listener() {
            @Override
            public void onAppEnteredForeground(Intent intent) {
                calls.add("foreground " + intent.getAction());
            }

            @Override
            public void onAppEnteredBackground() {
                calls.add("background");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class, new Intent("first")).setup();
        assertSame(first.get(), tracker.getContext());
        assertTrue(tracker.isAppIsInForeground());

        // A second screen on top: the front screen changes, the app stays in the foreground.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class, new Intent("second")).setup();
        first.pause().stop();
        assertSame(second.get(), tracker.getContext());

        // Home: the last screen is still known while the app is in the background.
        second.pause().stop();
        assertFalse(tracker.isAppIsInForeground());
        assertSame(second.get(), tracker.getContext());

        second.destroy();
        assertNull(tracker.getContext());
        assertEquals(2, calls.size());
        assertEquals("foreground first", calls.get(0));
        assertEquals("background", calls.get(1));
    }
}
