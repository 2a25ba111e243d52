/*
 * Describes the empty NetworkChangeModel to Dagger: it provides nothing, includes nothing, does no
 * static injection and only allows member injection into NetworkChangeReceiver.
 */
package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for NetworkChangeReceiver.NetworkChangeModel.
 */
public final class NetworkChangeReceiver$NetworkChangeModel$$ModuleAdapter extends ModuleAdapter<NetworkChangeReceiver.NetworkChangeModel> {
  private static final String[] INJECTS = {   "members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver"
    
  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NetworkChangeReceiver$NetworkChangeModel$$ModuleAdapter() {
    // The flags passed are overrides false, complete true and library false.
    super(NetworkChangeReceiver.NetworkChangeModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public NetworkChangeReceiver.NetworkChangeModel newModule() {
    // Returns a new instance on every call.
    return new NetworkChangeReceiver.NetworkChangeModel();
  }

}
