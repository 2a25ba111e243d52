/*
 * Wraps a map marker from either the Google Maps or the Tencent map SDK and drives its icon and
 * its motion. setUrl loads a bitmap through Glide and swaps it in as the icon. animate first turns
 * the marker toward a new point and then slides it there, while rotation only turns it, instantly.
 * Both motion paths build Location objects so that getObjectAnimator can take the bearing. The
 * running move is kept in mAnimatorSet so that a newer move can cancel it.
 */
package com.mivitra.taxidriver.client.core.model;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.mivitra.mapprovider.map.MathUtils;

import java.io.Serializable;

public class VehicleMarker implements Serializable{

    /**
     * Marker Can be Google Marker or Tencent Marker
     */
    private Object marker;

    /**
     * AnimatorSet in Android Animator SDK
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Records the last URL passed to setUrl, set before its bitmap arrives so that a repeat of the
     * same URL starts no second load.
     */
    private String mUrl;
    private String userId;

    public VehicleMarker(String userId, Object marker) {
        this.userId = userId;
        this.marker = marker;
    }

    public VehicleMarker(Object marker) {
        this.marker = marker;
    }

    /**
     * Null, empty and unchanged URLs are ignored. Because mUrl is updated before the load
     * finishes, a failed load is not retried for the same URL until a different one has been set
     * in between.
     */
    public synchronized void setUrl(String url, RequestManager rm) {
        if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
            mUrl = url;
            rm.load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            makeFinalIcon(bitmap);
                        }
                    });
        }
    }

    /**
     * This method takes the same object lock as setUrl. An exception while setting the icon is
     * swallowed, leaving the old icon in place, and a marker of any other type is left untouched.
     */
    private synchronized void makeFinalIcon(Bitmap bitmap) {
        try {
            if (marker instanceof com.google.android.gms.maps.model.Marker) {
                BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                ((com.google.android.gms.maps.model.Marker) marker).setIcon(icon);
            } else if (marker instanceof com.tencent.mapsdk.raster.model.Marker) {
                com.tencent.mapsdk.raster.model.BitmapDescriptor icon = com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                ((com.tencent.mapsdk.raster.model.Marker) marker).setIcon(icon);
            }
        } catch (Exception ex) {
            //avoid crash
        }
    }

    public String getUserId() {
        return userId;
    }

    public Object getMarker() {
        return marker;
    }

    @Override
    public boolean equals(Object v) {
        // Equality uses userId only, so two wrappers for one user match even if they hold
        // different markers. A wrapper made without a userId equals only itself.
        return v == this || (v instanceof VehicleMarker && this.userId != null
                && this.userId.equals(((VehicleMarker) v).getUserId()));
    }

    /**
     * Expects longitude at index 0 and latitude at index 1; an array with fewer than two elements
     * throws IndexOutOfBoundsException.
     */
    public void animate(JsonArray newLocation) {
        LatLng newPosition = new LatLng(newLocation.get(1).getAsDouble(), newLocation.get(0).getAsDouble());
        animate(newPosition);
    }

    /**
     * The marker must be a Google or Tencent marker, because anything that is not a Google marker
     * is cast to the Tencent type. When the point is unchanged, getObjectAnimator returns null, so
     * nothing runs and any running animation is left alone.
     */
    public void animate(LatLng newPosition) {
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            com.google.android.gms.maps.model.LatLng oldPosition = ((com.google.android.gms.maps.model.Marker) marker).getPosition();
            Location oldLocation = new Location("GPS");
            oldLocation.setLatitude(oldPosition.latitude);
            oldLocation.setLongitude(oldPosition.longitude);

            Location newLocation = new Location("GPS");
            newLocation.setLatitude(newPosition.latitude);
            newLocation.setLongitude(newPosition.longitude);

            ObjectAnimator objectAnimator = getObjectAnimator(oldLocation, newLocation);
            if (objectAnimator != null) {
                TypeEvaluator<com.google.android.gms.maps.model.LatLng> typeEvaluator = new TypeEvaluator<com.google.android.gms.maps.model.LatLng>() {

                    @Override
                    public com.google.android.gms.maps.model.LatLng evaluate(
                            float v,
                            com.google.android.gms.maps.model.LatLng oldPosition,
                            com.google.android.gms.maps.model.LatLng newPosition) {

                        return linear(v, oldPosition, newPosition);
                    }
                };

                startAnimate(newPosition, objectAnimator, typeEvaluator);
            }
        } else {
            // The Google LatLng passed in is converted to a Tencent LatLng so that the position
            // animator gets a value of the marker's own type.
            com.tencent.mapsdk.raster.model.LatLng curPos = ((com.tencent.mapsdk.raster.model.Marker) marker).getPosition();
            com.tencent.mapsdk.raster.model.LatLng newPos = new com.tencent.mapsdk.raster.model.LatLng(newPosition.latitude, newPosition.longitude);
            Location oldLocation = new Location("GPS");
            oldLocation.setLatitude(curPos.getLatitude());
            oldLocation.setLongitude(curPos.getLongitude());

            Location newLocation = new Location("GPS");
            newLocation.setLatitude(newPos.getLatitude());
            newLocation.setLongitude(newPos.getLongitude());

            ObjectAnimator objectAnimator = getObjectAnimator(oldLocation, newLocation);

            if (objectAnimator != null) {
                TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> typeEvaluator = new TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng>() {

                    @Override
                    public com.tencent.mapsdk.raster.model.LatLng evaluate(
                            float v,
                            com.tencent.mapsdk.raster.model.LatLng oldPosition,
                            com.tencent.mapsdk.raster.model.LatLng newPosition) {

                        return linear(v, oldPosition, newPosition);
                    }
                };

                startAnimate(newPos, objectAnimator, typeEvaluator);
            }
        }
    }

    private void startAnimate(Object newPosition, ObjectAnimator objectAnimator, TypeEvaluator typeEvaluator) {
        // With a single target value, the animator reads its start value from the marker's
        // getPosition when it begins. The slide therefore starts wherever the marker is after the
        // turn. The "position" name is resolved by reflection against the marker class.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, "position", typeEvaluator, newPosition);

        AnimatorSet animatorSet = new AnimatorSet();
        // setDuration on an AnimatorSet applies to every child, so the turn takes 1000 ms and the
        // slide another 1000 ms, about two seconds in all.
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());

        // The turn plays before the move, so the marker faces the new point before it slides
        // there.
        animatorSet.play(objectAnimator)
                .before(animator);

        // Only one move runs at a time: a set still running is cancelled before the new one
        // starts. The new turn's start angle was already read in getObjectAnimator, before this
        // cancel.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }

        mAnimatorSet = animatorSet;
        mAnimatorSet.start();
    }

    @Nullable
    private ObjectAnimator getObjectAnimator(Location oldLocation, Location newLocation) {
        ObjectAnimator objectAnimator = null;
        // Coordinates are compared exactly, so only an identical point returns null, and callers
        // treat null as nothing to animate.
        if (oldLocation.getLatitude() == newLocation.getLatitude() && oldLocation.getLongitude() == newLocation.getLongitude()) {
            return null;

        } else {
            // bearingTo gives the initial bearing in degrees east of true north.
            float newBearing = oldLocation.bearingTo(newLocation);
            float oldAngle = marker instanceof com.google.android.gms.maps.model.Marker ?
                    MathUtils.degreesToRadians(((com.google.android.gms.maps.model.Marker) marker).getRotation())
                    : MathUtils.degreesToRadians(((com.tencent.mapsdk.raster.model.Marker) marker).getRotation());
            float newAngle = MathUtils.degreesToRadians(newBearing);
            float delta = MathUtils.normalizeRadians(oldAngle);
            float deltaNew = MathUtils.normalizeRadians(newAngle);

            // When the gap between the two angles exceeds half a turn, one of them is shifted by a
            // full turn so that the marker turns the short way. For example, an old 350° and a new
            // 10° become a turn from -10° to 10°, which is 20° instead of 340°.
            if (deltaNew > delta) {
                //clockwise
                if (deltaNew - delta > Math.PI) {
                    deltaNew -= 2 * Math.PI;
                }
            } else if (deltaNew < delta) {
                //counter clockwise
                if (delta - deltaNew > Math.PI) {
                    delta -= 2 * Math.PI;
                }
            }
            float oldDegree = MathUtils.radiansToDegrees(delta);
            float newDegree = MathUtils.radiansToDegrees(deltaNew);
            // This animates the marker's "rotation" property by reflection between the two degree
            // values; the caller decides when it runs.
            objectAnimator = ObjectAnimator.ofFloat(marker, "rotation", oldDegree, newDegree);

            return objectAnimator;
        }
    }

    /**
     * Both arrays are read longitude first. The method turns the marker to face from oldLocation
     * toward currentLocation without moving it, and duration 0 makes it jump straight to the end
     * angle. The set is not stored in mAnimatorSet, so a running move is not cancelled.
     */
    public void rotation(JsonArray oldLocation, JsonArray currentLocation) {
        LatLng oldPosition = new LatLng(oldLocation.get(1).getAsDouble(), oldLocation.get(0).getAsDouble());
        LatLng newPosition = new LatLng(currentLocation.get(1).getAsDouble(), currentLocation.get(0).getAsDouble());

        Location oldLatLng = new Location("GPS");
        oldLatLng.setLatitude(oldPosition.latitude);
        oldLatLng.setLongitude(oldPosition.longitude);

        Location newLatLng = new Location("GPS");
        newLatLng.setLatitude(newPosition.latitude);
        newLatLng.setLongitude(newPosition.longitude);

        ObjectAnimator objectAnimator = getObjectAnimator(oldLatLng, newLatLng);

        if (objectAnimator != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(0);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(objectAnimator);
            animatorSet.start();
        }

    }

    /**
     * Straight interpolation in degrees: v = 0 gives oldPosition, v = 1 gives newPosition, and v =
     * 0.5 between latitudes 10 and 20 gives 15.
     */
    private com.google.android.gms.maps.model.LatLng linear(float v, com.google.android.gms.maps.model.LatLng oldPosition, com.google.android.gms.maps.model.LatLng newPosition) {
        double lat = (newPosition.latitude - oldPosition.latitude) * v + oldPosition.latitude;
        double lng = (newPosition.longitude - oldPosition.longitude) * v + oldPosition.longitude;
        return new com.google.android.gms.maps.model.LatLng(lat, lng);
    }

    /**
     * Same formula for Tencent coordinates, read through their getters.
     */
    private com.tencent.mapsdk.raster.model.LatLng linear(float v, com.tencent.mapsdk.raster.model.LatLng p0, com.tencent.mapsdk.raster.model.LatLng p1) {
        double lat = (p1.getLatitude() - p0.getLatitude()) * v + p0.getLatitude();
        double lng = (p1.getLongitude() - p0.getLongitude()) * v + p0.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(lat, lng);
    }
}
