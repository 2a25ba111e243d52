/*
 * Book consumer paired with a service and a fixed location, and each book it receives is passed
 * with both to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import android.location.Location;

import com.mivitra.taxidriver.client.core.model.book.Book;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$62 implements Consumer {

  private final QUPService service;

  /**
   * Captured once, so every book is handled against this same location object.
   */
  private final Location location;

  private QUPService$$Lambda$62(QUPService service, Location location) {
    this.service = service;
    this.location = location;
  }

  public static Consumer lambdaFactory$(QUPService service, Location location) {
    return new QUPService$$Lambda$62(service, location);
  }

  @Override
  public void accept(Object value) {
    QUPService.lambda$initEvents$30(service, location, (Book) value);
  }
}
