/*
 * Supplies dependency injection for the sign-in screen. attach looks up the ActionBar binding and
 * the members binding of DriverActivity, and getDependencies reports both as members-injection
 * dependencies. get builds a new activity and runs injectMembers on it. injectMembers sets the
 * activity's own actionBar field first and then hands the same object to the parent binding to
 * fill the superclass fields.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignInActivity$$InjectAdapter extends Binding<SignInActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<DriverActivity> parent;

  public SignInActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.signin.SignInActivity", "members/com.mivitra.taxidriver.client.feature.signin.SignInActivity", false, SignInActivity.class);
  }

  @Override public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SignInActivity.class, getClass().getClassLoader());
    // The "members/" key asks for the superclass's field injector and not for a provider, so
    // DriverActivity's fields get filled on this same instance.
    parent = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", SignInActivity.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(parent);
  }

  @Override public SignInActivity get() {
    SignInActivity result = new SignInActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SignInActivity object) {
    object.actionBar = actionBar.get();
    parent.injectMembers(object);
  }
}
