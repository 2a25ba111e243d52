/*
 * Socket.IO acknowledgement callback that keeps no state and hands the server's reply arguments
 * unchanged to a static QUPService method.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.client.Ack;

final class QUPService$$Lambda$44 implements Ack {

  /**
   * One shared instance is enough because the class has no fields.
   */
  private static final QUPService$$Lambda$44 instance = new QUPService$$Lambda$44();

  private QUPService$$Lambda$44() {}

  public static Ack lambdaFactory$() {
    return instance;
  }

  @Override
  public void call(Object[] args) {
    QUPService.lambda$observingRxEventBus$11(args);
  }
}
