/*
 * Consumer holding one QUPService that casts each received value to a request event and hands it,
 * with that service, to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$51 implements Consumer {

  private final QUPService service;

  private QUPService$$Lambda$51(QUPService service) {
    this.service = service;
  }

  public static Consumer lambdaFactory$(QUPService service) {
    return new QUPService$$Lambda$51(service);
  }

  @Override
  public void accept(Object value) {
    QUPService.lambda$deQueue$19(service, (RequestEvent) value);
  }
}
