/*
 * Stateless response listener, shared as one instance, that forwards each socket response and its
 * method name to a static QUPService handler with no other context.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.network.response.AppResponse;

final class QUPService$$Lambda$67 implements QUpListener {

  private static final QUPService$$Lambda$67 instance = new QUPService$$Lambda$67();

  private QUPService$$Lambda$67() {}

  public static QUpListener lambdaFactory$() {
    return instance;
  }

  @Override
  public void onSocketAbstractResponse(String method, AppResponse response) {
    QUPService.lambda$initEvents$36(method, response);
  }
}
