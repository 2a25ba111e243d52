/*
 * Stateless predicate, shared as one instance, that tests a Disposable by calling a static
 * QUPService method and returning that method's result.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

final class QUPService$$Lambda$47 implements Predicate {

  private static final QUPService$$Lambda$47 instance = new QUPService$$Lambda$47();

  private QUPService$$Lambda$47() {}

  public static Predicate lambdaFactory$() {
    return instance;
  }

  @Override
  public boolean test(Object value) {
    return QUPService.lambda$stopListener$15((Disposable) value);
  }
}
