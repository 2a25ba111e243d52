/*
 * RxJava error Consumer shared as one static instance. accept casts its argument to Throwable and
 * prints the stack trace, so errors are logged but not rethrown.
 */
package com.mivitra.taxidriver.client.feature.home;

import io.reactivex.functions.Consumer;

final /* synthetic */ class HomeFragment$LoadImageAds$$Lambda$3 implements Consumer {
   private static final HomeFragment$LoadImageAds$$Lambda$3 instance = new HomeFragment$LoadImageAds$$Lambda$3();

   private HomeFragment$LoadImageAds$$Lambda$3() {
   }

   public static Consumer lambdaFactory$() {
      return instance;
   }

   public void accept(Object obj) {
      ((Throwable) obj).printStackTrace();
   }
}
