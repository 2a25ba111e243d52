// Stand-in for Google Maps SDK's OnMapReadyCallback: told when a map fragment's GoogleMap exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
