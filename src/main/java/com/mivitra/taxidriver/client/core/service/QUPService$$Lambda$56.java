/*
 * Stateless predicate, shared as one instance, that filters map entries by passing each entry to a
 * static QUPService method.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Predicate;

import java.util.Map;

final class QUPService$$Lambda$56 implements Predicate {

  private static final QUPService$$Lambda$56 instance = new QUPService$$Lambda$56();

  private QUPService$$Lambda$56() {}

  public static Predicate lambdaFactory$() {
    return instance;
  }

  @Override
  public boolean test(Object value) {
    return QUPService.lambda$observingJobRemoval$24((Map.Entry) value);
  }
}
