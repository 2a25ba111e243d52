package com.mivitra.taxidriver.client.core.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DirectionUtils {

    /**
     * Decodes a route's encoded polyline (the "overview_polyline" points) into its coordinates.
     * Each value is a zig-zag signed delta from the previous point, in 1e-5 degrees, written as
     * 5-bit chunks offset by 63. Null or empty text gives an empty list.
     */
    public static List<LatLng> decodePolyLineDirection(String encoded) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int[] result = decodeValue(encoded, index);
            lat += result[0];
            index = result[1];
            if (index >= length) {
                break;
            }
            result = decodeValue(encoded, index);
            lng += result[0];
            index = result[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * Returns the decoded delta and the index after it.
     */
    private static int[] decodeValue(String encoded, int index) {
        int shift = 0;
        int result = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        int delta = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{delta, index};
    }
}
