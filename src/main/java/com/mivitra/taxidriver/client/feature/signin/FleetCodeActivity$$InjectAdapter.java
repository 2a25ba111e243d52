/*
 * Dagger binding that creates and injects FleetCodeActivity. attach asks the linker for the
 * ActionBar binding and the DriverActivity members binding. getDependencies reports both as
 * member-injection dependencies, and injectMembers sets actionBar before passing the object to the
 * superclass injector. attach must run before get or injectMembers, since both read the fields it
 * fills.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity> {
  private Binding<ActionBar> actionBarBinding;
  private Binding<DriverActivity> driverActivityBinding;

  public FleetCodeActivity$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get builds a new activity.
    super("com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
    // Requests the superclass's members binding, which injectMembers uses to fill fields declared
    // in DriverActivity.
    driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(driverActivityBinding);
  }

  @Override
  public FleetCodeActivity get() {
    FleetCodeActivity result = new FleetCodeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FleetCodeActivity object) {
    object.actionBar = actionBarBinding.get();
    driverActivityBinding.injectMembers(object);
  }
}
