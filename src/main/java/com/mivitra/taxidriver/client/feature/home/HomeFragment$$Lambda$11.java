/*
 * Dialog click listener that captures an int array and a ListQueueAdapter. onClick passes both,
 * together with the dialog and its which value, to HomeFragment.access$3300. The array is captured
 * by reference, so a change made through it is seen by any other holder of the same array.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.content.DialogInterface;

final /* synthetic */ class HomeFragment$$Lambda$11 implements DialogInterface.OnClickListener {
   private final int[] arg$1;
   private final ListQueueAdapter arg$2;

   private HomeFragment$$Lambda$11(int[] iArr, ListQueueAdapter listQueueAdapter) {
      this.arg$1 = iArr;
      this.arg$2 = listQueueAdapter;
   }

   public static DialogInterface.OnClickListener lambdaFactory$(int[] iArr, ListQueueAdapter listQueueAdapter) {
      return new HomeFragment$$Lambda$11(iArr, listQueueAdapter);
   }

   public void onClick(DialogInterface dialogInterface, int i) {
      HomeFragment.access$3300(this.arg$1, this.arg$2, dialogInterface, i);
   }
}
