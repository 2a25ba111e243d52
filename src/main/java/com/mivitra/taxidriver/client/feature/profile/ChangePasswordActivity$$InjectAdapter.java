/*
 * Dagger binding that creates ChangePasswordActivity instances and fills their injected members.
 * attach must run before get or injectMembers, because it looks up the ActionBar binding and the
 * DriverActivity members binding that those methods use. getDependencies reports both bindings as
 * member-injection dependencies.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ChangePasswordActivity$$InjectAdapter extends Binding<ChangePasswordActivity> {

  private Binding<ActionBar> actionBarBinding;
  private Binding<DriverActivity> driverActivityBinding;

  public ChangePasswordActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", "members/com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", false, ChangePasswordActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ChangePasswordActivity.class, getClass().getClassLoader());
    // Requests the superclass members binding so that the fields injected into DriverActivity are
    // set as well.
    driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", ChangePasswordActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(driverActivityBinding);
  }

  @Override
  public ChangePasswordActivity get() {
    ChangePasswordActivity result = new ChangePasswordActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChangePasswordActivity object) {
    object.actionBar = actionBarBinding.get();
    // Delegates to the superclass binding after this class's own field has been set.
    driverActivityBinding.injectMembers(object);
  }

}
