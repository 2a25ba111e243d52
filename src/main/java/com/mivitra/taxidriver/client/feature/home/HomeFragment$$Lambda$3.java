/*
 * View click listener bound to one HomeFragment. Each click forwards the fragment and the clicked
 * view to the static HomeFragment.access$2900, so the handler can tell which view fired.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.view.View;

final /* synthetic */ class HomeFragment$$Lambda$3 implements View.OnClickListener {
   private final HomeFragment arg$1;

   private HomeFragment$$Lambda$3(HomeFragment fragment) {
      this.arg$1 = fragment;
   }

   public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
      return new HomeFragment$$Lambda$3(fragment);
   }

   public void onClick(View view) {
      HomeFragment.access$2900(this.arg$1, view);
   }
}
