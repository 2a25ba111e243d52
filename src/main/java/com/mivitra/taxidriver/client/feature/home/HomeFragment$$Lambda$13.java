/*
 * Stateless dialog click listener kept as one shared static instance, so lambdaFactory$ returns
 * the same object on every call. onClick forwards the dialog and its which value to
 * HomeFragment.access$3500.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.content.DialogInterface;

final /* synthetic */ class HomeFragment$$Lambda$13 implements DialogInterface.OnClickListener {
   private static final HomeFragment$$Lambda$13 instance = new HomeFragment$$Lambda$13();

   private HomeFragment$$Lambda$13() {
   }

   public static DialogInterface.OnClickListener lambdaFactory$() {
      return instance;
   }

   public void onClick(DialogInterface dialogInterface, int i) {
      HomeFragment.access$3500(dialogInterface, i);
   }
}
