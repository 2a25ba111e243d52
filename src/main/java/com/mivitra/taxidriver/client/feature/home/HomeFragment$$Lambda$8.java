/*
 * Evaluator with the same role as the Google Maps one, but for the com.tencent.mapsdk LatLng type.
 * evaluate casts both endpoints to that type and delegates to HomeFragment.access$3800 with the
 * fraction f. Values of any other LatLng class throw ClassCastException here.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.TypeEvaluator;

import com.tencent.mapsdk.raster.model.LatLng;

final /* synthetic */ class HomeFragment$$Lambda$8 implements TypeEvaluator {
   private final HomeFragment arg$1;

   private HomeFragment$$Lambda$8(HomeFragment fragment) {
      this.arg$1 = fragment;
   }

   public static TypeEvaluator lambdaFactory$(HomeFragment fragment) {
      return new HomeFragment$$Lambda$8(fragment);
   }

   public Object evaluate(float f, Object obj, Object obj2) {
      return HomeFragment.access$3800(this.arg$1, f, (com.tencent.mapsdk.raster.model.LatLng) obj, (com.tencent.mapsdk.raster.model.LatLng) obj2);
   }
}
