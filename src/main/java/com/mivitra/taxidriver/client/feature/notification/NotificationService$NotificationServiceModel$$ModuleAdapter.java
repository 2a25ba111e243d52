/*
 * Describes the empty NotificationServiceModel to Dagger: it provides nothing, includes nothing,
 * does no static injection and only allows member injection into NotificationService.
 */
package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for NotificationService.NotificationServiceModel.
 */
public final class NotificationService$NotificationServiceModel$$ModuleAdapter extends ModuleAdapter<NotificationService.NotificationServiceModel> {
  private static final String[] INJECTS = {   "members/com.mivitra.taxidriver.client.feature.notification.NotificationService"
    
  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NotificationService$NotificationServiceModel$$ModuleAdapter() {
    // The flags passed are overrides false, complete true and library false.
    super(NotificationService.NotificationServiceModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public NotificationService.NotificationServiceModel newModule() {
    // Returns a new instance on every call.
    return new NotificationService.NotificationServiceModel();
  }

}
