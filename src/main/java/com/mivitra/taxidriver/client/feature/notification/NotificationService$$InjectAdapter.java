/*
 * Tells Dagger how to build NotificationService and fill its fields. attach resolves the
 * notification manager binding and a members binding for FirebaseMessagingService. Both are
 * reported as member-injection dependencies. injectMembers sets notificationManager, then lets the
 * supertype binding inject any inherited members.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<NotificationService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Linking to dependencies ({@link #attach attach}).
 * <li>Gathering and caching this binding's injectable dependencies
 *     ({@link #getDependencies getDependencies}).
 * <li>Injecting the dependencies of instances of {@code NotificationService}
 *     ({@link #injectMembers injectMembers}).
 * </ul>
 */
public final class NotificationService$$InjectAdapter extends Binding<NotificationService> {
  private  Binding<QUpNotificationManager> notificationManager;


  public NotificationService$$InjectAdapter() {
    // The first key names the provided type and the "members/" key names member injection;
    // instances are not singletons.
    super("com.mivitra.taxidriver.client.feature.notification.NotificationService", "members/com.mivitra.taxidriver.client.feature.notification.NotificationService", NOT_SINGLETON, NotificationService.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    notificationManager = (Binding<QUpNotificationManager>)linker.requestBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", NotificationService.class, getClass().getClassLoader());
    // Requested with mustHaveInjections false and library true, so the supertype is not required
    // to have injectable members of its own.
    firebaseMessagingServiceBinding = (Binding<FirebaseMessagingService>) linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService", NotificationService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(firebaseMessagingServiceBinding);
  }
  /**
   * Declared here but assigned in attach, which must run before get or injectMembers use it.
   */
  private Binding<FirebaseMessagingService> firebaseMessagingServiceBinding;

  @Override
  public NotificationService get() {
    NotificationService result = new NotificationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NotificationService object) {
    object.notificationManager = notificationManager.get();
    // Delegates to the supertype binding so injected members declared on FirebaseMessagingService
    // are filled too.
    firebaseMessagingServiceBinding.injectMembers(object);
  }

}
