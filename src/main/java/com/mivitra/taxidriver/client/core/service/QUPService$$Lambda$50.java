/*
 * Predicate backed by a captured set of request events that passes a value only when the set held
 * it, and removes it in the same step, so the same event fails a second test.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.reactivex.functions.Predicate;

import java.util.Set;

final class QUPService$$Lambda$50 implements Predicate {

  private final Set events;

  private QUPService$$Lambda$50(Set events) {
    this.events = events;
  }

  public static Predicate lambdaFactory$(Set events) {
    return new QUPService$$Lambda$50(events);
  }

  @Override
  public boolean test(Object value) {
    // Set.remove returns true only when the element was present, which makes the removal and the
    // test a single step.
    return events.remove((RequestEvent) value);
  }
}
