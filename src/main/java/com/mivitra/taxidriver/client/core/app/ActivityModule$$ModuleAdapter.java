/*
 * Adapts ActivityModule for Dagger's runtime. It tells the object graph which classes may be
 * injected through this module, and it registers one provider binding per @Provides method; each
 * binding calls back into the single ActivityModule instance it was built with. The graph calls
 * getBindings once with that module and later asks each binding for values through get(). The
 * constructor flags mark the module as complete and as a library, so bindings that nothing
 * requests are tolerated.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
	/**
	 * Each entry is the "members/" prefix followed by a fully qualified class name, and the list
	 * mirrors the injects array on ActivityModule; the graph looks up its injection entry points
	 * by these exact strings.
	 */
	private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", "members/com.mivitra.taxidriver.client.feature.signin.SignInActivity", "members/com.mivitra.taxidriver.client.feature.report.ReportDetailActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxidriver.client.feature.drop.NavigationActivity", "members/com.mivitra.taxidriver.client.feature.profile.ShiftActivity", "members/com.mivitra.taxidriver.client.feature.about.TermOfUseActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity", "members/com.mivitra.taxidriver.client.feature.splash.SplashActivity", "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity", "members/com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.core.service.QUPService", "members/com.mivitra.taxidriver.client.feature.update.UpdateActivity", "members/com.mivitra.taxidriver.client.core.app.QUpMainActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.home.SelectCarActivity", "members/com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", "members/com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity", "members/com.mivitra.taxidriver.client.core.utils.PrintUtils", "members/com.mivitra.taxidriver.client.feature.report.ReportActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity", "members/com.mivitra.taxidriver.client.feature.report.SettlementActivity", "members/com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.credit.TopUpActivity", "members/com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity" };
	private static final Class<?>[] STATIC_INJECTIONS = {};
	private static final Class<?>[] INCLUDES = {};

	public ActivityModule$$ModuleAdapter() {
		// Arguments in order: module class, entry points, static injections, overrides=false (no
		// replacing existing bindings), included modules, complete=true and library=true.
		super(ActivityModule.class, INJECTS, STATIC_INJECTIONS,
				false /*overrides*/,
				INCLUDES, true /*complete*/, true /*library*/);
	}

	@Override
	public void getBindings(BindingsGroup map, ActivityModule module) {
		// Each binding is keyed by the exact type string an injection point requests; a qualified
		// key would carry an "@Qualifier()/" prefix, as the AppModule bindings do, and must match
		// character for character.
		map.contributeProvidesBinding("android.content.Context", new ProvideActivityContextProvidesAdapter(module));
		map.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarProvidesAdapter(module));
	}

	/**
	 * A {@link ProvidesBinding @ProvidesBinding} for {@link com.mivitra.taxidriver.client.core.app.ActivityModule#activityContext()}.
	 * <p/>
	 * <p/>
	 * Scoping Annotation: {@code @javax.inject.Singleton}
	 * <p/>
	 * Annotated with {@code @Provides}
	 * <p/>Can Inject {@link ActivityModule}
	 */
	public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> {
		/**
		 * The only state the binding keeps: the module whose method supplies the value.
		 */
		private final ActivityModule module;

		public ProvideActivityContextProvidesAdapter(ActivityModule module) {
			// The true argument marks the binding as singleton, so the graph reuses the first
			// value it obtains instead of calling get() again.
			super("android.content.Context", true, "com.mivitra.taxidriver.client.core.app.ActivityModule", "provideActivityContext");
			this.module = module;
			// Library bindings may go unrequested without failing graph validation.
			setLibrary(true);
		}

		@Override
		public Context get() {
			// Delegates straight to the module; any caching comes from the singleton flag, not
			// from this method.
			return module.activityContext();
		}
	}

	/**
	 * A {@link ProvidesBinding @ProvidesBinding} for {@link com.mivitra.taxidriver.client.core.app.ActivityModule#actionBar()}.
	 * <p/>
	 * <p/>
	 * Scoping Annotation: {@code @javax.inject.Singleton}
	 * <p/>
	 * Annotated with {@code @Provides}
	 * <p/>Can Inject {@link ActivityModule}
	 */
	public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar> {
		private final ActivityModule module;

		public ProvideActionBarProvidesAdapter(ActivityModule module) {
			super("android.support.v7.app.ActionBar", true, "com.mivitra.taxidriver.client.core.app.ActivityModule", "provideActionBar");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public ActionBar get() {
			// Returns whatever the module's activity reports as its support action bar, which may
			// be null.
			return module.actionBar();
		}
	}
}
