/*
 * Resolves three dependency bindings by key in attach, reports them as members-injection
 * dependencies, and on each get builds a QUPService with its no-argument constructor and assigns
 * the resolved bus, lifecycle tracker and notification manager into its fields.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that creates QUPService and injects its members.
 */
public final class QUPService$$InjectAdapter extends Binding<QUPService> {
  private Binding<Bus> busBinding;
  private Binding<LifecycleTracker> lifecycleTrackerBinding;
  private Binding<QUpNotificationManager> notificationManagerBinding;

  public QUPService$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.core.service.QUPService", "members/com.mivitra.taxidriver.client.core.service.QUPService", false, QUPService.class);
  }

  @Override
  public void attach(Linker linker) {
    // The keys are fully qualified type names, QUPService.class is passed as the requester, and
    // this adapter's class loader is used to load the bindings. The fields stay null until this
    // runs, so calling get or injectMembers before attach would throw NullPointerException.
    this.busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", QUPService.class, getClass().getClassLoader());
    this.lifecycleTrackerBinding = (Binding<LifecycleTracker>) linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", QUPService.class, getClass().getClassLoader());
    this.notificationManagerBinding = (Binding<QUpNotificationManager>) linker.requestBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", QUPService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> getMembersBindings) {
    // All three go into the members set and none into the constructor set, because QUPService is
    // built with no arguments.
    getMembersBindings.add(this.busBinding);
    getMembersBindings.add(this.lifecycleTrackerBinding);
    getMembersBindings.add(this.notificationManagerBinding);
  }

  @Override
  public QUPService get() {
    QUPService result2 = new QUPService();
    injectMembers(result2);
    return result2;
  }

  @Override
  public void injectMembers(QUPService object) {
    // Assigning these directly requires the QUPService fields to be non-private.
    object.eventBus = this.busBinding.get();
    object.lifecycleTracker = this.lifecycleTrackerBinding.get();
    object.notificationManager = this.notificationManagerBinding.get();
  }
}
