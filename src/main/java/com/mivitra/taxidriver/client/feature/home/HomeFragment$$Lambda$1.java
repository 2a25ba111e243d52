/*
 * Wraps a HomeFragment as a Runnable whose run calls runPendingTask on it, so the task can be
 * passed wherever a Runnable is expected.
 */
package com.mivitra.taxidriver.client.feature.home;

final /* synthetic */ class HomeFragment$$Lambda$1 implements Runnable {
   private final HomeFragment arg$1;

   private HomeFragment$$Lambda$1(HomeFragment fragment) {
      this.arg$1 = fragment;
   }

   public static Runnable lambdaFactory$(HomeFragment fragment) {
      return new HomeFragment$$Lambda$1(fragment);
   }

   public void run() {
      this.arg$1.runPendingTask();
   }
}
