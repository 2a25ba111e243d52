/*
 * Socket event listener bound to one service and one request event, and each time the event fires
 * it forwards both, along with the raw arguments, to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$5 implements Emitter.Listener {

  private final QUPService service;

  private final RequestEvent event;

  private QUPService$$Lambda$5(QUPService service, RequestEvent event) {
    this.service = service;
    this.event = event;
  }

  public static Emitter.Listener lambdaFactory$(QUPService service, RequestEvent event) {
    return new QUPService$$Lambda$5(service, event);
  }

  @Override
  public void call(Object[] args) {
    QUPService.lambda$connectNSeed$4(service, event, args);
  }
}
