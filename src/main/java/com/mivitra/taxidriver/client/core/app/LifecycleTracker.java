package com.mivitra.taxidriver.client.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: the one last resumed is the screen in front (getContext()), kept
 * until it is destroyed, so it is still known while the app is in the background. Listeners
 * hear when the first activity starts (foreground) and when the last one stops or the UI is
 * hidden (background).
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public interface Listener {
        void onAppEnteredForeground(Intent intent);

        void onAppEnteredBackground();
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private WeakReference<Activity> current = new WeakReference<>(null);

    private int startedCount;

    private boolean foreground;

    public void registerListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The screen in front, or the last one shown while the app is in the background; null when
     * no activity is alive.
     */
    public Context getContext() {
        return current.get();
    }

    public boolean isAppIsInForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onAppEnteredForeground(activity.getIntent());
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        // A configuration change restarts the activity at once: not a trip to the background.
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            enterBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            enterBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    private void enterBackground() {
        if (foreground) {
            foreground = false;
            for (Listener listener : listeners) {
                listener.onAppEnteredBackground();
            }
        }
    }
}
