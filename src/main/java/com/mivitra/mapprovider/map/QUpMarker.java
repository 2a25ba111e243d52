/*
 * Describes one map marker that works on either a Google Maps marker or a Tencent raster marker.
 * The Builder fills the private fields. The map marker that setObject attaches decides which SDK
 * the setters forward to, checked with instanceof on every call. setPosition, setAlpha and
 * setTitle store the new value and then push it to that marker. setIcon, showInfoWindow and remove
 * only forward. With no object, or an object of another type, the forwarding does nothing.
 */
package com.mivitra.mapprovider.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker as the screens describe it, for either map. QUpMap.addMarker draws it and returns the
 * map's own marker, which the screen keeps with setObject; the setters below then act on that
 * marker.
 */
public class QUpMarker<T> {

    private int resId;
    private double lat, lon;
    /**
     * By the anchor ranges on the builder, the defaults u 0.5 and v 1 put the bottom centre of the
     * icon on the point, and alpha 1 is fully opaque.
     */
    private float u = 0.5f, v = 1f, alpha = 1f;
    private String title;
    /**
     * Typed as an unconstrained T, so each setter checks the runtime type before casting it.
     */
    private T object;

    /**
     * Only the nested Builder can create instances.
     */
    private QUpMarker() {
    }

    public int getResId() {
        return resId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getU() {
        return u;
    }

    public float getV() {
        return v;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getTitle() {
        return title;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public void setPosition(double lat, double lon) {
        // The local fields change first, so getLat and getLon hold the new point even when no map
        // marker is attached yet.
        this.lat = lat;
        this.lon = lon;
        if (object instanceof Marker) {
            ((Marker) object).setPosition(new LatLng(lat, lon));
        } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
            ((com.tencent.mapsdk.raster.model.Marker) object).setPosition(new com.tencent.mapsdk.raster.model.LatLng(lat, lon));
        }
    }

    public void setIcon(Bitmap bitmap) {
        // The bitmap is not stored, so getResId keeps the builder's value after the icon changes.
        if (object instanceof Marker) {
            ((Marker) object).setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
        } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
            ((com.tencent.mapsdk.raster.model.Marker) object).setIcon(com.tencent.mapsdk.raster.model.BitmapDescriptorFactory.fromBitmap(bitmap));
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (object instanceof Marker) {
            ((Marker) object).setAlpha(alpha);
        } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
            ((com.tencent.mapsdk.raster.model.Marker) object).setAlpha(alpha);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (object instanceof Marker) {
            ((Marker) object).setTitle(title);
        } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
            ((com.tencent.mapsdk.raster.model.Marker) object).setTitle(title);
        }
    }

    public void showInfoWindow() {
        if (object instanceof Marker) {
            ((Marker) object).showInfoWindow();
        } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
            ((com.tencent.mapsdk.raster.model.Marker) object).showInfoWindow();
        }
    }

    public void remove() {
        // The object reference is kept after removal; nothing here clears it.
        if (object instanceof Marker) {
            ((Marker) object).remove();
        } else if (object instanceof com.tencent.mapsdk.raster.model.Marker) {
            ((com.tencent.mapsdk.raster.model.Marker) object).remove();
        }
    }

    public static class Builder<T> {
        /**
         * One instance per builder: build returns this same object, so calls made on the builder
         * after build still change the marker already handed out.
         */
        private final QUpMarker<T> marker = new QUpMarker<>();

        public Builder<T> resId(int resId) {
            marker.resId = resId;
            return this;
        }

        public Builder<T> lat(double lat) {
            marker.lat = lat;
            return this;
        }

        public Builder<T> lon(double lon) {
            marker.lon = lon;
            return this;
        }

        /** Horizontal anchor, 0 (left) to 1 (right). */
        public Builder<T> u(float u) {
            marker.u = u;
            return this;
        }

        /** Vertical anchor, 0 (top) to 1 (bottom). */
        public Builder<T> v(float v) {
            marker.v = v;
            return this;
        }

        public Builder<T> alpha(float alpha) {
            marker.alpha = alpha;
            return this;
        }

        public QUpMarker<T> build() {
            return marker;
        }
    }
}
