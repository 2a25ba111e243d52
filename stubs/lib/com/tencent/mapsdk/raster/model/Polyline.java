// Stand-in for the Tencent map SDK's Polyline: a line drawn on a TencentMap; removing takes it off the map.
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        owner.remove(this);
    }
}
