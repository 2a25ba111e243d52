/*
 * Dagger binding that creates RequestActivity and fills in its injected members. attach must run
 * first to look up the ActionBar binding and the DriverActivity members binding. injectMembers
 * then sets actionBar and passes the remaining fields to the superclass binding, and get builds an
 * instance and injects it.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RequestActivity$$InjectAdapter extends Binding<RequestActivity> {
  private Binding<ActionBar> actionBarBinding;
  private Binding<DriverActivity> driverActivityBinding;

  public RequestActivity$$InjectAdapter() {
    // The keys are the class name and its members key; false marks the binding as not a singleton.
    super("com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", false, RequestActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   *
   * @param linker   the linker used to obtain required bindings
   */
  @Override public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", RequestActivity.class, getClass().getClassLoader());
    driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", RequestActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Collects the bindings this adapter depends on.
   *
   * @param getBindings the bindings required to obtain an instance
   * @param injectMembersBindings the bindings required to inject members
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set, since get uses the no-argument constructor and needs
    // no constructor bindings.
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(driverActivityBinding);
  }

  /**
   * Obtains an instance of {@code T}.
   *
   * @return an instance of the appropriate type. This method must not
   * return null.
   */
  @Override public RequestActivity get() {
    RequestActivity result = new RequestActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(RequestActivity object) {
    object.actionBar = actionBarBinding.get();
    // Superclass members are injected after actionBar, through the DriverActivity binding.
    driverActivityBinding.injectMembers(object);
  }
}
