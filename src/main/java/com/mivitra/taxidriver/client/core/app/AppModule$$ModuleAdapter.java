package com.mivitra.taxidriver.client.core.app;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * Must mirror AppModule's bindings; a provider missing from getBindings leaves that key unbound.
 */
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
	private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.core.app.DriverApplication" };
	private static final Class<?>[] STATIC_INJECTIONS = {};
	private static final Class<?>[] INCLUDES = {};

	public AppModule$$ModuleAdapter() {
		super(AppModule.class, INJECTS, STATIC_INJECTIONS,
				false /*overrides*/,
				INCLUDES, true /*complete*/, true /*library*/);
	}

	@Override
	public void getBindings(BindingsGroup map, AppModule module) {
		// The key carries the ForApp qualifier prefix; any consumer has to use the same qualifier
		// to get the application Context.
		map.contributeProvidesBinding("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
		map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
		// The adapter's class name says Location, but it serves the single QUpRestAdapter binding
		// from restAdapter().
		map.contributeProvidesBinding("com.mivitra.taxidriver.library.network.QUpRestAdapter", new ProvideLocationRestAdapterProvidesAdapter(module));
		map.contributeProvidesBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", new ProvideQUpNotificationManagerProvidesAdapter(module));
		map.contributeProvidesBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", new ProvideLifecycleTrackerProvidesAdapter(module));
	}

	/**
	 * A {@link ProvidesBinding @ProvidesBinding} for {@link com.mivitra.taxidriver.client.core.app.AppModule#applicationContext()}.
	 * <p/>
	 * <p/>
	 * Scoping Annotation: {@code @javax.inject.Singleton}
	 * <p/>
	 * Qualifiers:
	 * {@code @com.mivitra.taxidriver.library.anotation.ForApp()}
	 * <p/>
	 * Annotated with {@code @Provides}
	 * <p/>Can Inject {@link AppModule}
	 */
	public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> {
		private final AppModule module;

		public ProvideApplicationContextProvidesAdapter(AppModule module) {
			super("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideApplicationContext");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public Context get() {
			return module.applicationContext();
		}
	}

	/**
	 * A {@link ProvidesBinding @ProvidesBinding} for {@link com.mivitra.taxidriver.client.core.app.AppModule#bus()}.
	 * <p/>
	 * <p/>
	 * Scoping Annotation: {@code @javax.inject.Singleton}
	 * <p/>
	 * Annotated with {@code @Provides}
	 * <p/>Can Inject {@link AppModule}
	 */
	public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> {
		private final AppModule module;

		public ProvideBusProvidesAdapter(AppModule module) {
			super("com.squareup.otto.Bus", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideBus");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public Bus get() {
			return module.bus();
		}
	}

	/**
	 * A {@link ProvidesBinding @ProvidesBinding} for {@link com.mivitra.taxidriver.client.core.app.AppModule#restAdapter()}.
	 * <p/>
	 * <p/>
	 * Scoping Annotation: {@code @javax.inject.Singleton}
	 * <p/>
	 * Annotated with {@code @Provides}
	 * <p/>Can Inject {@link AppModule}
	 */
	public static final class ProvideLocationRestAdapterProvidesAdapter extends ProvidesBinding<QUpRestAdapter> {
		private final AppModule module;

		public ProvideLocationRestAdapterProvidesAdapter(AppModule module) {
			super("com.mivitra.taxidriver.library.network.QUpRestAdapter", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideLocationRestAdapter");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public QUpRestAdapter get() {
			return module.restAdapter();
		}
	}

	/**
	 * A {@link ProvidesBinding @ProvidesBinding} for {@link com.mivitra.taxidriver.client.core.app.AppModule#notificationManager(android.content.Context, com.squareup.otto.Bus)}.
	 * <p/>
	 * <p/>
	 * Scoping Annotation: {@code @javax.inject.Singleton}
	 * <p/>
	 * Annotated with {@code @Provides}
	 * <p/>Can Inject {@link AppModule}
	 */
	public static final class ProvideQUpNotificationManagerProvidesAdapter extends ProvidesBinding<QUpNotificationManager> {
		private final AppModule module;
		private Binding<Context> context;
		private Binding<Bus> bus;

		public ProvideQUpNotificationManagerProvidesAdapter(AppModule module) {
			super("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideQUpNotificationManager");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Dependencies are resolved when attach runs, not in the constructor, so get() must
			// not run before linking.
			context = (Binding<Context>) linker.requestBinding("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", AppModule.class, getClass().getClassLoader());
			bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// Listing both lets the linker check that they are present and link them before this
			// binding is used.
			getBindings.add(context);
			getBindings.add(bus);
		}

		@Override
		public QUpNotificationManager get() {
			// Both come from the same graph, so the manager shares the application's singleton
			// bus.
			return module.notificationManager(context.get(), bus.get());
		}
	}

	/**
	 * A {@link ProvidesBinding @ProvidesBinding} for {@link com.mivitra.taxidriver.client.core.app.AppModule#lifecycleTracker()}.
	 * <p/>
	 * <p/>
	 * Scoping Annotation: {@code @javax.inject.Singleton}
	 * <p/>
	 * Annotated with {@code @Provides}
	 * <p/>Can Inject {@link AppModule}
	 */
	public static final class ProvideLifecycleTrackerProvidesAdapter extends ProvidesBinding<LifecycleTracker> {
		private final AppModule module;

		public ProvideLifecycleTrackerProvidesAdapter(AppModule module) {
			super("com.mivitra.taxidriver.client.core.app.LifecycleTracker", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideLifecycleTracker");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public LifecycleTracker get() {
			return module.lifecycleTracker();
		}
	}
}
