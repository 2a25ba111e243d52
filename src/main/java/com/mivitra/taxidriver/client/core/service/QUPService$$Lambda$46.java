/*
 * Error consumer that keeps a method name and a listener and forwards both, with each Throwable it
 * receives, to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$46 implements Consumer {

  private final String method;

  private final QUpListener listener;

  private QUPService$$Lambda$46(
      String method, QUpListener listener) {
    this.method = method;
    this.listener = listener;
  }

  public static Consumer lambdaFactory$(String method, QUpListener listener) {
    return new QUPService$$Lambda$46(method, listener);
  }

  @Override
  public void accept(Object value) {
    // A value that is not a Throwable fails this cast.
    QUPService.lambda$rxSocket$14(method, listener, (Throwable) value);
  }
}
