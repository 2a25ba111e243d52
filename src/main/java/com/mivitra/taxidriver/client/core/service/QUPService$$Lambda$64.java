/*
 * Runnable bound to one QUPService that calls a static QUPService method with that service on
 * whatever thread runs it.
 */
package com.mivitra.taxidriver.client.core.service;

final class QUPService$$Lambda$64 implements Runnable {

  private final QUPService service;

  private QUPService$$Lambda$64(QUPService service) {
    this.service = service;
  }

  public static Runnable lambdaFactory$(QUPService service) {
    return new QUPService$$Lambda$64(service);
  }

  @Override
  public void run() {
    QUPService.lambda$synchronizeData$32(service);
  }
}
