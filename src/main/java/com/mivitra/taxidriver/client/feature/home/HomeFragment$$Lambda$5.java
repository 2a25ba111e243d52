/*
 * Messages.Listener bound to a HomeFragment whose onClick calls onMessageConfirm directly on it,
 * so a message prompt can report a confirm click back to that fragment.
 */
package com.mivitra.taxidriver.client.feature.home;

import com.mivitra.taxidriver.client.core.utils.Messages;

final /* synthetic */ class HomeFragment$$Lambda$5 implements Messages.Listener {
   private final HomeFragment arg$1;

   private HomeFragment$$Lambda$5(HomeFragment fragment) {
      this.arg$1 = fragment;
   }

   public static Messages.Listener lambdaFactory$(HomeFragment fragment) {
      return new HomeFragment$$Lambda$5(fragment);
   }

   public void onClick() {
      this.arg$1.onMessageConfirm();
   }
}
