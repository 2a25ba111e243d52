/*
 * Listener for a socket event that binds one service and one request event at creation, and on
 * every firing passes both, with the event's arguments, to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$6 implements Emitter.Listener {

  private final QUPService service;

  private final RequestEvent event;

  private QUPService$$Lambda$6(QUPService service, RequestEvent event) {
    this.service = service;
    this.event = event;
  }

  public static Emitter.Listener lambdaFactory$(QUPService service, RequestEvent event) {
    return new QUPService$$Lambda$6(service, event);
  }

  @Override
  public void call(Object[] args) {
    QUPService.lambda$connectNSeed$5(service, event, args);
  }
}
