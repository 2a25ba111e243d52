/*
 * Application entry point. It lazily builds the root object graph from appModules, injects its own
 * LifecycleTracker from that graph, and registers the tracker for component and activity
 * callbacks. It also creates the analytics Tracker on demand.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import ca.galsaren.meter.BtMeterApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxidriver.R;

import dagger.ObjectGraph;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class DriverApplication extends BtMeterApplication implements LifecycleTracker.Listener {

    /**
     * Built on the first call to getAppGraph and shared from then on.
     */
    private ObjectGraph appGraph;

    @Inject LifecycleTracker lifecycleTracker;

    private Tracker tracker;

    public Tracker getTracker() {
        // The tracker is created and configured once, then reused on later calls.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must come before registerCallbacks, because lifecycleTracker stays null until
        // the graph fills it.
        getAppGraph().inject(this);
        registerCallbacks();
        // vector drawable config
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Subclasses can override this to swap or add modules; only the list returned on the first
     * getAppGraph call is used.
     */
    protected List<AppModule> appModules() {
        return Collections.singletonList(new AppModule(this));
    }

    private void registerCallbacks() {
        registerComponentCallbacks(lifecycleTracker);
        registerActivityLifecycleCallbacks(lifecycleTracker);
        lifecycleTracker.registerListener(this);
    }

    public ObjectGraph getAppGraph() {
        if (appGraph == null) {
            appGraph = ObjectGraph.create(appModules().toArray());
        }
        return appGraph;
    }

    /**
     * Delegates to the injected tracker, so calling it before onCreate fails with a null tracker.
     */
    public Context getContext() {
        return lifecycleTracker.getContext();
    }

    @Override
    public void onAppEnteredForeground(Intent intent) {
    }

    @Override
    public void onAppEnteredBackground() {

    }
}
