/*
 * Response listener that wraps another listener, and each socket response, with its method name,
 * goes to a static QUPService method along with the wrapped listener.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.network.response.AppResponse;

final class QUPService$$Lambda$54 implements QUpListener {

  private final QUpListener listener;

  private QUPService$$Lambda$54(QUpListener listener) {
    this.listener = listener;
  }

  public static QUpListener lambdaFactory$(QUpListener listener) {
    return new QUPService$$Lambda$54(listener);
  }

  @Override
  public void onSocketAbstractResponse(String method, AppResponse response) {
    QUPService.lambda$rxSocket$22(listener, method, response);
  }
}
