/*
 * Stateless error consumer, shared as one instance, that forwards each Throwable to a static
 * QUPService handler, and a value of any other type fails the cast.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$58 implements Consumer {

  private static final QUPService$$Lambda$58 instance = new QUPService$$Lambda$58();

  private QUPService$$Lambda$58() {}

  public static Consumer lambdaFactory$() {
    return instance;
  }

  @Override
  public void accept(Object value) {
    QUPService.lambda$observingJobRemoval$26((Throwable) value);
  }
}
