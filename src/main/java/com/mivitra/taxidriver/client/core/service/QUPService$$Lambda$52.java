/*
 * Socket event listener that captures a service, a method name, a listener and a payload object,
 * and when the event fires it passes all four and the event arguments to a static QUPService
 * handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$52 implements Emitter.Listener {

  private final QUPService service;

  private final String method;

  private final QUpListener listener;

  /**
   * Untyped, and handed on exactly as given at creation.
   */
  private final Object payload;

  private QUPService$$Lambda$52(
      QUPService service, String method, QUpListener listener, Object payload) {
    this.service = service;
    this.method = method;
    this.listener = listener;
    this.payload = payload;
  }

  public static Emitter.Listener lambdaFactory$(
      QUPService service, String method, QUpListener listener, Object payload) {
    return new QUPService$$Lambda$52(service, method, listener, payload);
  }

  @Override
  public void call(Object[] args) {
    QUPService.lambda$rxSocket$20(service, method, listener, payload, args);
  }
}
