/*
 * Stateless predicate, shared as one instance, that tests each book through a static QUPService
 * method, and a value that is not a Book throws ClassCastException.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.book.Book;

import io.reactivex.functions.Predicate;

final class QUPService$$Lambda$59 implements Predicate {

  private static final QUPService$$Lambda$59 instance = new QUPService$$Lambda$59();

  private QUPService$$Lambda$59() {}

  public static Predicate lambdaFactory$() {
    return instance;
  }

  @Override
  public boolean test(Object value) {
    return QUPService.lambda$observingJobRemoval$27((Book) value);
  }
}
