/*
 * Consumer holding a JSONArray captured at creation, and each received book goes with that same
 * array to a static QUPService handler, so every call shares one array.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.book.Book;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;

final class QUPService$$Lambda$60 implements Consumer {

  private final JSONArray array;

  private QUPService$$Lambda$60(JSONArray array) {
    this.array = array;
  }

  public static Consumer lambdaFactory$(JSONArray array) {
    return new QUPService$$Lambda$60(array);
  }

  @Override
  public void accept(Object value) {
    QUPService.lambda$observingJobRemoval$28(array, (Book) value);
  }
}
