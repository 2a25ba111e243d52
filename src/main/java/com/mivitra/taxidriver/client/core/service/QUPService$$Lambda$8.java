/*
 * Socket event listener that carries a service and a request event, and each firing sends them,
 * along with the unmodified argument array, to its own static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$8 implements Emitter.Listener {

  private final QUPService service;

  private final RequestEvent event;

  private QUPService$$Lambda$8(QUPService service, RequestEvent event) {
    this.service = service;
    this.event = event;
  }

  public static Emitter.Listener lambdaFactory$(QUPService service, RequestEvent event) {
    return new QUPService$$Lambda$8(service, event);
  }

  @Override
  public void call(Object[] args) {
    QUPService.lambda$connectNSeed$7(service, event, args);
  }
}
