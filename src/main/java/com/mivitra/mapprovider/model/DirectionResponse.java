/*
 * Gson deserializer for a directions reply, used when registered for DirectionResponse. It fills
 * the private fields directly, because the class has no setters. It copies status, reads only the
 * first route, and adds up that route's legs. Any exception is caught and printed, so a malformed
 * reply still returns a response holding whatever was read before the failure.
 */
package com.mivitra.mapprovider.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reply to a directions request: the first route, its encoded overview polyline, its bounds and
 * the distance (metres) and duration (seconds) summed over its legs.
 */
public class DirectionResponse extends MapProviderResponse {

    /**
     * Still in encoded polyline form; null when the reply had no route.
     */
    private String overviewPolyline;
    private LatLngBounds bounds;
    /**
     * The total stays 0 when no route was read.
     */
    private double distance;
    private long duration;

    public String getOverview_polyline() {
        return overviewPolyline;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    private static LatLng latLng(JsonObject point) {
        return new LatLng(point.get("lat").getAsDouble(), point.get("lng").getAsDouble());
    }

    public static class DirectionResponseTypeAdapter implements JsonDeserializer<DirectionResponse> {
        @Override
        public DirectionResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            DirectionResponse response = new DirectionResponse();
            try {
                JsonObject jsonObject = json.getAsJsonObject();
                if (jsonObject.has("status")) {
                    response.status = jsonObject.get("status").getAsString();
                }
                // An empty routes array, as a ZERO_RESULTS reply has, leaves every field except
                // status at its default.
                if (jsonObject.has("routes") && jsonObject.getAsJsonArray("routes").size() > 0) {
                    JsonObject route = jsonObject.getAsJsonArray("routes").get(0).getAsJsonObject();
                    // A route without overview_polyline throws here, which skips the bounds and
                    // the leg totals.
                    response.overviewPolyline = route.getAsJsonObject("overview_polyline").get("points").getAsString();
                    if (route.has("bounds")) {
                        JsonObject bounds = route.getAsJsonObject("bounds");
                        response.bounds = new LatLngBounds(latLng(bounds.getAsJsonObject("southwest")),
                                latLng(bounds.getAsJsonObject("northeast")));
                    }
                    // The fields start at 0, so the leg values add up. For example, legs of 1200 m
                    // / 180 s and 800 m / 120 s give 2000 and 300.
                    for (JsonElement element : route.getAsJsonArray("legs")) {
                        JsonObject leg = element.getAsJsonObject();
                        response.distance += leg.getAsJsonObject("distance").get("value").getAsDouble();
                        response.duration += leg.getAsJsonObject("duration").get("value").getAsLong();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
