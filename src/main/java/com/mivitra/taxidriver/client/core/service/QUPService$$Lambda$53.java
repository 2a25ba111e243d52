/*
 * Socket event listener that remembers a service, a method name and a listener, and on every
 * firing forwards them with the raw argument array to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$53 implements Emitter.Listener {

  private final QUPService service;

  private final String method;

  private final QUpListener listener;

  private QUPService$$Lambda$53(QUPService service, String method, QUpListener listener) {
    this.service = service;
    this.method = method;
    this.listener = listener;
  }

  public static Emitter.Listener lambdaFactory$(QUPService service, String method, QUpListener listener) {
    return new QUPService$$Lambda$53(service, method, listener);
  }

  @Override
  public void call(Object[] args) {
    // The arguments go through without being inspected here.
    QUPService.lambda$rxSocket$21(service, method, listener, args);
  }
}
