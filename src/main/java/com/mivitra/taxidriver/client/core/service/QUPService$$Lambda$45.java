/*
 * Consumer that carries a service, a request event, a method name and a listener, all fixed at
 * creation, and passes them with each emitted value to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$45 implements Consumer {

  private final QUPService service;

  private final RequestEvent event;

  private final String method;

  private final QUpListener listener;

  private QUPService$$Lambda$45(
      QUPService service, RequestEvent event, String method, QUpListener listener) {
    this.service = service;
    this.event = event;
    this.method = method;
    this.listener = listener;
  }

  public static Consumer lambdaFactory$(
      QUPService service, RequestEvent event, String method, QUpListener listener) {
    return new QUPService$$Lambda$45(service, event, method, listener);
  }

  @Override
  public void accept(Object value) {
    // The value must be a Long, so any other type fails the cast with ClassCastException before
    // the handler runs.
    QUPService.lambda$rxSocket$13(service, event, method, listener, (Long) value);
  }
}
