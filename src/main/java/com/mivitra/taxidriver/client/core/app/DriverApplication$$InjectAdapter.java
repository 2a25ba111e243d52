package com.mivitra.taxidriver.client.core.app;

import ca.galsaren.meter.BtMeterApplication;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects members of instances of {@code DriverApplication} using
 * the right binding for each {@code @Inject}-annotated field or constructor.
 */
public final class DriverApplication$$InjectAdapter extends Binding<DriverApplication> {
	/**
	 * Resolved in attach; get() and injectMembers need attach to have run first.
	 */
	private Binding<LifecycleTracker> lifecycleTracker;
	private Binding<BtMeterApplication> btMeterApplication;

	public DriverApplication$$InjectAdapter() {
		super("com.mivitra.taxidriver.client.core.app.DriverApplication", "members/com.mivitra.taxidriver.client.core.app.DriverApplication", false, DriverApplication.class);
	}

	/**
	 * Links this binding with its dependencies.
	 */
	@Override
	public void attach(Linker linker) {
		lifecycleTracker = (Binding<LifecycleTracker>) linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", DriverApplication.class, getClass().getClassLoader());
		// The superclass has no required injections and is marked library, so a missing binding
		// for it does not fail.
		btMeterApplication = (Binding<BtMeterApplication>) linker.requestBinding("members/ca.galsaren.meter.BtMeterApplication", DriverApplication.class, getClass().getClassLoader(), /* mustHaveInjections= */ false, /* library= */ true);
	}

	/**
	 * Adds this binding's dependencies to the set in {@code injectMembersBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(lifecycleTracker);
		injectMembersBindings.add(btMeterApplication);
	}

	/**
	 * Creates a new instance of {@code DriverApplication} with its
	 * injectable members injected.
	 */
	@Override
	public DriverApplication get() {
		DriverApplication result = new DriverApplication();
		// Used only when the graph constructs the object; the running Application goes through
		// injectMembers from onCreate.
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the injectable members of {@code object}.
	 */
	@Override
	public void injectMembers(DriverApplication object) {
		object.lifecycleTracker = lifecycleTracker.get();
		// Injects the superclass's members after this class's field.
		btMeterApplication.injectMembers(object);
	}
}
