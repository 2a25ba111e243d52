/*
 * Dagger binding that creates and fills MessagesActivity instances. attach must run first: it
 * resolves a provider binding for ActionBar and a members-only binding for DriverActivity.
 * getDependencies reports both as member-injection dependencies. get builds a new activity and
 * passes it to injectMembers, which sets this class's own field and then has the superclass
 * binding fill the inherited fields.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MessagesActivity$$InjectAdapter extends Binding<MessagesActivity> {

  private Binding<ActionBar> actionBar;
  private Binding<DriverActivity> supertype;

  public MessagesActivity$$InjectAdapter() {
    // The first key provides instances and the "members/" key injects into existing ones; false
    // means the binding is not a singleton.
    super("com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", "members/com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", false, MessagesActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", MessagesActivity.class, getClass().getClassLoader());
    // Requesting the "members/" key returns an injector for DriverActivity's fields rather than a
    // provider, so the parent class is filled in the same pass.
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", MessagesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessagesActivity get() {
    MessagesActivity result = new MessagesActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagesActivity object) {
    object.actionBar = actionBar.get();
    // Delegating last means inherited fields are set after actionBar, on the same object.
    supertype.injectMembers(object);
  }

}
