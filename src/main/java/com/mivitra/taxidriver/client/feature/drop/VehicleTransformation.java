/*
 * Rescales a loaded vehicle icon bitmap by its own density relative to 320, the xhdpi density,
 * before Glide hands it to the map marker.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

class VehicleTransformation extends BitmapTransformation {

    VehicleTransformation(Context context) {
        super(context);
    }

    @Override
    public String getId() {
        // Glide uses this id as part of the cache key for the transformed bitmap.
        return "fixXHDPIDensity()";
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int density = toTransform.getDensity();
        Bitmap bitmap;
        // The scale is density / 320. A 100x100 bitmap at density 480 becomes 150x150, and one at
        // 160 becomes 50x50. The requested outWidth and outHeight are not used.
        if (density != 320) {
            float scale = ((float) density) / 320f;
            int newWidth = (int) (toTransform.getWidth() * scale);
            int newHeight = (int) (toTransform.getHeight() * scale);
            bitmap = Bitmap.createScaledBitmap(toTransform, newWidth, newHeight, true);
        } else {
            bitmap = toTransform;
        }
        return bitmap;
    }

}
