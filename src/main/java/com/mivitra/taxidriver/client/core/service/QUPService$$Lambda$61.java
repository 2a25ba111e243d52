/*
 * Book predicate bound to a service and a location captured at creation, and a static QUPService
 * method tests each book with both, so every book is judged against the same location.
 */
package com.mivitra.taxidriver.client.core.service;

import android.location.Location;

import com.mivitra.taxidriver.client.core.model.book.Book;

import io.reactivex.functions.Predicate;

final class QUPService$$Lambda$61 implements Predicate {

  private final QUPService service;

  private final Location location;

  private QUPService$$Lambda$61(QUPService service, Location location) {
    this.service = service;
    this.location = location;
  }

  public static Predicate lambdaFactory$(QUPService service, Location location) {
    return new QUPService$$Lambda$61(service, location);
  }

  @Override
  public boolean test(Object value) {
    return QUPService.lambda$initEvents$29(service, location, (Book) value);
  }
}
