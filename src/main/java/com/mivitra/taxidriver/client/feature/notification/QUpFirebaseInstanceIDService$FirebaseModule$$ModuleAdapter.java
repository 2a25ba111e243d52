/*
 * Describes FirebaseModule to Dagger 1: it can inject the members of QUpFirebaseInstanceIDService,
 * has no static injections or includes, and newModule creates the instance that the graph uses.
 */
package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

public final class QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter extends ModuleAdapter<QUpFirebaseInstanceIDService.FirebaseModule> {
  /**
   * Listing the members key is what allows a graph that contains this module to call inject on the
   * service.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter() {
    // The flags mark the module as not overriding, complete, and not a library module.
    super(com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.FirebaseModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.FirebaseModule newModule() {
    return new com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.FirebaseModule();
  }
}
