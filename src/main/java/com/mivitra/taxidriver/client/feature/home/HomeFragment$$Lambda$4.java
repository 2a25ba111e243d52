/*
 * Chronometer tick listener bound to a HomeFragment. On each tick, which Android delivers about
 * once a second while the chronometer runs, it passes the fragment and the ticking Chronometer to
 * HomeFragment.access$3000.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.widget.Chronometer;

final /* synthetic */ class HomeFragment$$Lambda$4 implements Chronometer.OnChronometerTickListener {
   private final HomeFragment arg$1;

   private HomeFragment$$Lambda$4(HomeFragment fragment) {
      this.arg$1 = fragment;
   }

   public static Chronometer.OnChronometerTickListener lambdaFactory$(HomeFragment fragment) {
      return new HomeFragment$$Lambda$4(fragment);
   }

   public void onChronometerTick(Chronometer chronometer) {
      HomeFragment.access$3000(this.arg$1, chronometer);
   }
}
