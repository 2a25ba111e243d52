/*
 * Adapts a HomeFragment to the Action0 callback; call invokes performAction on the captured
 * fragment, so any holder of this callback keeps that fragment reachable.
 */
package com.mivitra.taxidriver.client.feature.home;

import com.mivitra.taxidriver.client.core.app.event.Action0;

final /* synthetic */ class HomeFragment$$Lambda$2 implements Action0 {
   private final HomeFragment arg$1;

   private HomeFragment$$Lambda$2(HomeFragment fragment) {
      this.arg$1 = fragment;
   }

   public static Action0 lambdaFactory$(HomeFragment fragment) {
      return new HomeFragment$$Lambda$2(fragment);
   }

   public void call() {
      this.arg$1.performAction();
   }
}
