/*
 * Dagger 1 binding that creates and fills HomeFragment. attach asks the linker for an ActionBar
 * binding and for the DriverFragment members binding. injectMembers then sets actionBar and hands
 * the object to the superclass injector. attach must run before get or injectMembers, because both
 * binding fields stay null until then.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HomeFragment$$InjectAdapter extends Binding<HomeFragment> {
  private Binding<ActionBar> actionBarBinding;
  private Binding<DriverFragment> driverFragmentBinding;

  public HomeFragment$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get call builds a new
    // fragment.
    super("com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.home.HomeFragment", false, HomeFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", HomeFragment.class, getClass().getClassLoader());
    // Requests the members-only binding of DriverFragment, so fields declared higher in the class
    // chain are injected as well.
    driverFragmentBinding = (Binding<DriverFragment>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverFragment", HomeFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(driverFragmentBinding);
  }

  @Override
  public HomeFragment get() {
    HomeFragment result = new HomeFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HomeFragment object) {
    object.actionBar = actionBarBinding.get();
    // Delegates to the DriverFragment members binding, so inherited injected fields are filled
    // after actionBar.
    driverFragmentBinding.injectMembers(object);
  }
}
