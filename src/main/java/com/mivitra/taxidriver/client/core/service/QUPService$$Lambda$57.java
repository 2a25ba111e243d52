/*
 * Predicate over map entries that also holds a captured service, a time value and a book, and a
 * static QUPService method tests each entry using all of them.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.book.Book;

import io.reactivex.functions.Predicate;

import java.util.Map;

final class QUPService$$Lambda$57 implements Predicate {

  private final QUPService service;

  /**
   * Fixed at creation, so every entry is judged against the same time.
   */
  private final long time;

  private final Book book;

  private QUPService$$Lambda$57(
      QUPService service, long time, Book book) {
    this.service = service;
    this.time = time;
    this.book = book;
  }

  public static Predicate lambdaFactory$(
      QUPService service, long time, Book book) {
    return new QUPService$$Lambda$57(service, time, book);
  }

  @Override
  public boolean test(Object value) {
    return QUPService.lambda$observingJobRemoval$25(service, time, book, (Map.Entry) value);
  }
}
