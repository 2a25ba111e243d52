package com.mivitra.mapprovider.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * Angle helpers for turning markers, and the test that tells whether a point lies in mainland
 * China (where the Tencent map and search are used).
 */
public class MathUtils {

    /**
     * Mainland China's border, coarse (a few dozen km), as {latitude, longitude} vertices.
     */
    private static final double[][] CHINA = {
            {49.2, 87.3}, {53.5, 121.2}, {53.3, 125.8}, {48.4, 134.7}, {45.0, 133.1},
            {42.4, 130.6}, {39.8, 124.3}, {39.0, 121.0}, {37.4, 122.7}, {35.0, 119.5},
            {31.6, 121.9}, {29.9, 122.2}, {27.0, 120.4}, {25.0, 119.3}, {23.4, 117.0},
            {22.6, 114.3}, {22.2, 113.9}, {21.6, 111.5}, {20.2, 110.6}, {18.1, 109.5},
            {21.4, 108.0}, {22.8, 106.7}, {23.0, 105.3}, {22.4, 103.0}, {21.1, 101.5},
            {22.5, 99.5}, {24.1, 97.6}, {27.7, 98.5}, {28.3, 97.3}, {28.0, 92.0},
            {27.9, 89.0}, {28.3, 86.0}, {30.4, 81.2}, {32.5, 79.3}, {35.6, 77.8},
            {37.0, 74.8}, {39.3, 73.6}, {40.7, 75.6}, {42.2, 80.2}, {45.1, 82.5},
            {47.2, 83.0}, {49.2, 87.3}
    };

    public static float degreesToRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float radiansToDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /**
     * The same angle in [0, 2π).
     */
    public static float normalizeRadians(float radians) {
        double twoPi = 2 * Math.PI;
        double normalized = radians % twoPi;
        if (normalized < 0) normalized += twoPi;
        return (float) normalized;
    }

    /**
     * Whether the point lies inside mainland China's border (ray casting over the polygon).
     */
    public static boolean contains(Context context, LatLng point) {
        boolean inside = false;
        for (int i = 0, j = CHINA.length - 1; i < CHINA.length; j = i++) {
            double latI = CHINA[i][0], lngI = CHINA[i][1], latJ = CHINA[j][0], lngJ = CHINA[j][1];
            if ((latI > point.latitude) != (latJ > point.latitude)
                    && point.longitude < (lngJ - lngI) * (point.latitude - latI) / (latJ - latI) + lngI) {
                inside = !inside;
            }
        }
        return inside;
    }
}
