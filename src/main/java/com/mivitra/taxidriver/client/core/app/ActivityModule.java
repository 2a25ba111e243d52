/*
 * Extends the application-wide graph with bindings tied to one DriverActivity: the activity itself
 * as a @ForActivity Context, and its support ActionBar. Each instance wraps a single activity. A
 * graph that includes this module can inject the listed activities, the service and PrintUtils,
 * and through addsTo it still reaches every AppModule binding.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity;
import com.mivitra.taxidriver.client.feature.credit.TopUpActivity;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.client.feature.profile.ShiftActivity;
import com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxidriver.client.feature.receipt.SignatureActivity;
import com.mivitra.taxidriver.client.feature.report.ReportActivity;
import com.mivitra.taxidriver.client.feature.report.ReportDetailActivity;
import com.mivitra.taxidriver.client.feature.report.SettlementActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.anotation.ForActivity;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * library = true keeps validation from failing on unused bindings, and addsTo = AppModule means
 * this module only works on a graph that already holds AppModule, such as one extended from the
 * application graph. Every class passed to inject on that graph must be listed in injects.
 */
@dagger.Module(
		library = true
		, injects = {
			MessagesActivity.class
			, SignInActivity.class
			, ReportDetailActivity.class
			, RequestActivity.class
			, SearchLocationActivity.class
			, ReceiptDetailActivity.class
			, NavigationActivity.class
			, ShiftActivity.class
			, TermOfUseActivity.class
			, ClosedReceiptActivity.class
			, SplashActivity.class
			, PaymentCompletedActivity.class
			, PlateNumberActivity.class
			, InputCCActivity.class
			, AgreementActivity.class
			, QUPService.class
			, UpdateActivity.class
			, QUpMainActivity.class
			, FleetCodeActivity.class
			, SelectCarActivity.class
			, ChangePasswordActivity.class
			, DeviceListActivity.class
			, PrintUtils.class
			, ReportActivity.class
			, ReceiptActivity.class
			, SettlementActivity.class
			, MeetGreatActivity.class
			, SignatureActivity.class
			, TopUpActivity.class
			, CreditHistoryActivity.class
		},
		addsTo = AppModule.class
)
public class ActivityModule {

	// The activity that every binding reads from; it is fixed for the module's life, so one module
	// serves exactly one activity.
	private final DriverActivity activity;

	// Package-private, so only code in this package can build the module.
	ActivityModule(DriverActivity activity) {
		this.activity = activity;
	}

	// The qualifier keeps this activity Context apart from the application Context bound with
	// @ForApp in AppModule; singleton scope makes every request on the graph get the same
	// activity.
	@ForActivity
	@Provides @Singleton
	Context activityContext() {
		return activity;
	}

	// AppCompat returns null when the activity has no action bar; with singleton scope the value
	// from the first request is reused for the graph's whole life.
	@Provides @Singleton
	ActionBar actionBar() { return activity.getSupportActionBar(); }

}
