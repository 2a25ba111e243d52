/*
 * Describes the empty IncomingSmsModel to Dagger: it provides nothing, includes nothing, does no
 * static injection and only allows member injection into IncomingSmsReceiver.
 */
package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for IncomingSmsReceiver.IncomingSmsModel.
 */
public final class IncomingSmsReceiver$IncomingSmsModel$$ModuleAdapter extends ModuleAdapter<IncomingSmsReceiver.IncomingSmsModel> {
  private static final String[] INJECTS = {   "members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver"
    
  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public IncomingSmsReceiver$IncomingSmsModel$$ModuleAdapter() {
    // The flags passed are overrides false, complete true and library false.
    super(IncomingSmsReceiver.IncomingSmsModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public IncomingSmsReceiver.IncomingSmsModel newModule() {
    // Returns a new instance on every call.
    return new IncomingSmsReceiver.IncomingSmsModel();
  }

}
