/*
 * Builds SignatureActivity instances and fills their injected members for the dependency graph.
 * attach asks the linker for the ActionBar binding and for DriverActivity's members binding,
 * getDependencies reports both as member-injection needs, and injectMembers sets actionBar and
 * then lets the superclass binding fill DriverActivity's own fields. attach must run before get or
 * injectMembers, because both binding fields are null until then.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding Binding} implementation which injects the {@code @Inject}
 * annotated members of {@link SignatureActivity SignatureActivity} and
 * injects them when {@link #get() get()} is called.
 */
public final class SignatureActivity$$InjectAdapter extends Binding<SignatureActivity> {
  private Binding<ActionBar> actionBarBinding;
  private Binding<DriverActivity> driverActivityBinding;

  public SignatureActivity$$InjectAdapter() {
    // The first key is the one this binding provides and the second its members key; the false
    // flag marks it non-singleton, so each get builds a new activity.
    super("com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", false, SignatureActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SignatureActivity.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so DriverActivity's fields are filled by its
    // own binding rather than repeated here.
    driverActivityBinding = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", SignatureActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(driverActivityBinding);
  }

  @Override
  public SignatureActivity get() {
    SignatureActivity result = new SignatureActivity();
    // A new instance only gets its fields set here; no other setup is done on it.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignatureActivity object) {
    object.actionBar = actionBarBinding.get();
    driverActivityBinding.injectMembers(object);
  }

}
