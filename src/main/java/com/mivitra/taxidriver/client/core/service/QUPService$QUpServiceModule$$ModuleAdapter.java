/*
 * Dagger module adapter that creates QUpServiceModule instances and declares which injection keys
 * the module serves.
 */
package com.mivitra.taxidriver.client.core.service;

import dagger.internal.ModuleAdapter;

public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<QUPService.QUpServiceModule> {
  /**
   * A single entry, so QUPService is the only class this module lists for members injection.
   */
  private static final String[] INJECTS = {
    "members/com.mivitra.taxidriver.client.core.service.QUPService",
  };

  /**
   * Empty, so the module asks for no static injections.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[0];

  /**
   * Empty, so no other modules are pulled in.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[0];

  public QUPService$QUpServiceModule$$ModuleAdapter() {
    super(QUPService.QUpServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public QUPService.QUpServiceModule newModule() {
    return new QUPService.QUpServiceModule();
  }
}
