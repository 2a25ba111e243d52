/*
 * Dagger binding that fills DriverFragment's bus field: attach looks up the Bus binding through
 * the linker, getDependencies reports it as a members-injection dependency, and injectMembers
 * copies its value into the fragment.
 */
package com.mivitra.taxidriver.client.core.app;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DriverFragment$$InjectAdapter extends Binding<DriverFragment> {
	private Binding<Bus> bus;
	public DriverFragment$$InjectAdapter() {
		// The null provide key and members/ key mean this binding only injects fields into an
		// existing fragment and never constructs one.
		super(null, "members/com.mivitra.taxidriver.client.core.app.DriverFragment", false, DriverFragment.class);
	}
	@Override
	public void attach(Linker linker) {
		bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", DriverFragment.class, getClass().getClassLoader());
	}
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(bus);
	}
	@Override
	public void injectMembers(DriverFragment object) {
		// attach must have run first, or bus is still null here.
		object.bus = bus.get();
	}
}
