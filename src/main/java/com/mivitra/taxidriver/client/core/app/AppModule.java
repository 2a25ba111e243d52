/*
 * Supplies application-wide singletons for the root graph, all built from or around one
 * DriverApplication: its Context, an event bus, a REST adapter, a notification manager and a
 * lifecycle tracker.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.anotation.ForApp;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(library = true
		, injects = {DriverApplication.class}
)
public class AppModule {

    private final DriverApplication application;

	public AppModule(DriverApplication application) {
		this.application = application;
	}

	@ForApp
	@Provides @Singleton
	Context applicationContext() { return application; }

    // Wraps a plain Bus in BusProvider so that events posted from background threads are delivered
    // on the main thread.
    @Provides @Singleton
    Bus bus() {
        return new BusProvider(new Bus());
    }

	@Provides @Singleton
	QUpRestAdapter restAdapter() {
		return new QUpRestAdapter();
	}

	// Receives the same singleton @ForApp Context and Bus that the methods above provide.
	@Provides @Singleton
	QUpNotificationManager notificationManager(@ForApp Context context, Bus bus) {
		return new QUpNotificationManager(context, bus);
	}

    @Provides @Singleton
    LifecycleTracker lifecycleTracker() {
        return new LifecycleTracker();
    }

}
