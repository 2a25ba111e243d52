/*
 * Socket.IO acknowledgement callback bound to one service, and the server's reply arguments are
 * handed with that service to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.client.Ack;

final class QUPService$$Lambda$66 implements Ack {

  private final QUPService service;

  private QUPService$$Lambda$66(QUPService service) {
    this.service = service;
  }

  public static Ack lambdaFactory$(QUPService service) {
    return new QUPService$$Lambda$66(service);
  }

  @Override
  public void call(Object[] args) {
    QUPService.lambda$initEvents$35(service, args);
  }
}
