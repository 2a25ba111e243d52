/*
 * Socket event listener that binds a service, a method name and a listener when it is created and,
 * each time the event fires, passes them with the raw argument array to a static QUPService
 * handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$49 implements Emitter.Listener {

  private final QUPService service;

  private final String method;

  private final QUpListener listener;

  private QUPService$$Lambda$49(
      QUPService service, String method, QUpListener listener) {
    this.service = service;
    this.method = method;
    this.listener = listener;
  }

  public static Emitter.Listener lambdaFactory$(
      QUPService service, String method, QUpListener listener) {
    return new QUPService$$Lambda$49(service, method, listener);
  }

  @Override
  public void call(Object[] args) {
    QUPService.lambda$stopListener$16(service, method, listener, args);
  }
}
