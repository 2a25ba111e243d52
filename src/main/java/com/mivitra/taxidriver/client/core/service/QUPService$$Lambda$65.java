/*
 * Socket event listener carrying a service and a name string, and on each firing it passes both
 * and the raw event arguments to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$65 implements Emitter.Listener {

  private final QUPService service;

  private final String name;

  private QUPService$$Lambda$65(QUPService service, String name) {
    this.service = service;
    this.name = name;
  }

  public static Emitter.Listener lambdaFactory$(QUPService service, String name) {
    return new QUPService$$Lambda$65(service, name);
  }

  @Override
  public void call(Object[] args) {
    QUPService.lambda$initEvents$34(service, name, args);
  }
}
