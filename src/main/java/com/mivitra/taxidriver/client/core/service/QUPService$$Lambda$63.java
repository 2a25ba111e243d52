/*
 * Response listener bound to one QUPService, and each socket response and its method name are
 * forwarded with that service to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.network.response.AppResponse;

final class QUPService$$Lambda$63 implements QUpListener {

  private final QUPService service;

  private QUPService$$Lambda$63(QUPService service) {
    this.service = service;
  }

  public static QUpListener lambdaFactory$(QUPService service) {
    return new QUPService$$Lambda$63(service);
  }

  @Override
  public void onSocketAbstractResponse(String method, AppResponse response) {
    QUPService.lambda$initEvents$31(service, method, response);
  }
}
