// Stand-in for the Tencent map SDK's Polyline: a line drawn on a TencentMap; removing takes it off the map.
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> owner;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
