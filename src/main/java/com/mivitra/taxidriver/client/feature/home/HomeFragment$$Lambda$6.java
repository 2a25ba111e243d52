/*
 * Messages.Listener bound to a HomeFragment. onClick forwards the fragment to the static
 * HomeFragment.access$3100 instead of calling an instance method, so the handling logic stays
 * inside HomeFragment.
 */
package com.mivitra.taxidriver.client.feature.home;

import com.mivitra.taxidriver.client.core.utils.Messages;

final /* synthetic */ class HomeFragment$$Lambda$6 implements Messages.Listener {
   private final HomeFragment arg$1;

   private HomeFragment$$Lambda$6(HomeFragment fragment) {
      this.arg$1 = fragment;
   }

   public static Messages.Listener lambdaFactory$(HomeFragment fragment) {
      return new HomeFragment$$Lambda$6(fragment);
   }

   public void onClick() {
      HomeFragment.access$3100(this.arg$1);
   }
}
