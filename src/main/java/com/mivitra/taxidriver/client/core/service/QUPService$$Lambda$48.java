/*
 * Stateless error consumer, shared as one instance, that prints the stack trace of each Throwable
 * it receives and does nothing else.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$48 implements Consumer {

  private static final QUPService$$Lambda$48 instance = new QUPService$$Lambda$48();

  private QUPService$$Lambda$48() {}

  public static Consumer lambdaFactory$() {
    return instance;
  }

  @Override
  public void accept(Object value) {
    ((Throwable) value).printStackTrace();
  }
}
