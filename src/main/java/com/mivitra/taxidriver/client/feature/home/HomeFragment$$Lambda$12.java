/*
 * Dialog click listener that holds a HomeFragment, a ListQueueAdapter and an int array. onClick
 * forwards all three, together with the dialog and its which value, to HomeFragment.access$3400.
 * The array is held by reference, so a value written into it elsewhere is visible here when
 * onClick runs.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.content.DialogInterface;

final /* synthetic */ class HomeFragment$$Lambda$12 implements DialogInterface.OnClickListener {
   private final HomeFragment arg$1;
   private final ListQueueAdapter arg$2;
   private final int[] arg$3;

   private HomeFragment$$Lambda$12(HomeFragment fragment, ListQueueAdapter listQueueAdapter, int[] iArr) {
      this.arg$1 = fragment;
      this.arg$2 = listQueueAdapter;
      this.arg$3 = iArr;
   }

   public static DialogInterface.OnClickListener lambdaFactory$(HomeFragment fragment, ListQueueAdapter listQueueAdapter, int[] iArr) {
      return new HomeFragment$$Lambda$12(fragment, listQueueAdapter, iArr);
   }

   public void onClick(DialogInterface dialogInterface, int i) {
      HomeFragment.access$3400(this.arg$1, this.arg$2, this.arg$3, dialogInterface, i);
   }
}
