/*
 * TypeEvaluator for Google Maps LatLng values. evaluate casts the animator's start and end objects
 * to LatLng and asks HomeFragment.access$3700 for the point at the animated fraction f. Passing
 * values of any other type fails with ClassCastException.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

final /* synthetic */ class HomeFragment$$Lambda$7 implements TypeEvaluator {
   private final HomeFragment arg$1;

   private HomeFragment$$Lambda$7(HomeFragment fragment) {
      this.arg$1 = fragment;
   }

   public static TypeEvaluator lambdaFactory$(HomeFragment fragment) {
      return new HomeFragment$$Lambda$7(fragment);
   }

   public Object evaluate(float f, Object obj, Object obj2) {
      return HomeFragment.access$3700(this.arg$1, f, (LatLng) obj, (LatLng) obj2);
   }
}
