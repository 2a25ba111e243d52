/*
 * Links QUpFirebaseInstanceIDService into the Dagger 1 object graph. attach asks the Linker for a
 * Bus binding and for the members binding of FirebaseInstanceIdService. getDependencies reports
 * both bindings as members-injection dependencies, and injectMembers fills the bus field before
 * handing the object to the supertype binding. attach must run before get or injectMembers,
 * because both binding fields stay null until then.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class QUpFirebaseInstanceIDService$$InjectAdapter extends Binding<QUpFirebaseInstanceIDService> {
  private Binding<Bus> busBinding;
  private Binding<FirebaseInstanceIdService> supertype;

  public QUpFirebaseInstanceIDService$$InjectAdapter() {
    // The provide key and the members key both name the service class, and false marks the binding
    // as not a singleton, so every get call builds a new instance.
    super("com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", "members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", false, com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.class);
  }

  @Override
  public void attach(Linker linker) {
    busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.class, getClass().getClassLoader());
    // The false and true arguments let the supertype have no injectable members and treat it as a
    // library binding, so linking does not fail on it.
    supertype = (Binding<FirebaseInstanceIdService>) linker.requestBinding("members/com.google.firebase.iid.FirebaseInstanceIdService", com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busBinding);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService get() {
    com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService result = new com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService();
    // get builds the object with its no-arg constructor and injects it in the same way that
    // graph.inject would.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService object) {
    object.bus = busBinding.get();
    // The supertype binding is injected after the service's own field, so any inherited @Inject
    // members are filled as well.
    supertype.injectMembers(object);
  }

}
