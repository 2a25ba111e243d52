/*
 * Holds one BookingLocation read from a place-detail or geocoding reply. The deserializer copies
 * the status, picks the result object, and passes it to toLocation, which PlaceDetailAutocomplete
 * also uses for predictions that carry geometry. Parse failures are caught, so the response may
 * hold a status and still have a null searchDetail.
 */
package com.mivitra.mapprovider.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reply to a geocoding or place-detail request: the first place found, or no searchDetail when
 * nothing was found or the request failed.
 */
public class PlaceDetailResponse extends MapProviderResponse {

    private BookingLocation searchDetail;

    public PlaceDetailResponse() {
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    /**
     * A place in the map server's result form: formatted_address, vicinity, geometry.location
     * and address_components (postal_code, locality).
     */
    static BookingLocation toLocation(JsonObject result) {
        // geometry.location must be present. Without it this throws, and the calling deserializer
        // catches the exception.
        JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
        BookingLocation bookingLocation = new BookingLocation();
        // Stored as longitude first, as BookingLocation expects: lat 10.5 and lng 106.7 give
        // {106.7, 10.5}.
        bookingLocation.setGeo(new double[]{location.get("lng").getAsDouble(), location.get("lat").getAsDouble()});
        if (result.has("formatted_address")) {
            bookingLocation.setAddress(result.get("formatted_address").getAsString());
        }
        if (result.has("vicinity")) {
            bookingLocation.setVicinity(result.get("vicinity").getAsString());
        }
        if (result.has("address_components")) {
            // Each component is checked against every one of its types. A later postal_code or
            // locality component overwrites an earlier one, so the last match wins.
            for (JsonElement element : result.getAsJsonArray("address_components")) {
                JsonObject component = element.getAsJsonObject();
                for (JsonElement type : component.getAsJsonArray("types")) {
                    if ("postal_code".equals(type.getAsString())) {
                        bookingLocation.setZipCode(component.get("long_name").getAsString());
                    } else if ("locality".equals(type.getAsString())) {
                        bookingLocation.setCity(component.get("long_name").getAsString());
                    }
                }
            }
        }
        return bookingLocation;
    }

    /**
     * Reads "result" (place details) or the first of "results" (geocoding). A reply it cannot
     * read gives a response without searchDetail.
     */
    public static class PlaceDetailResponseTypeAdapter implements JsonDeserializer<PlaceDetailResponse> {
        @Override
        public PlaceDetailResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            PlaceDetailResponse response = new PlaceDetailResponse();
            try {
                JsonObject jsonObject = json.getAsJsonObject();
                if (jsonObject.has("status")) {
                    response.status = jsonObject.get("status").getAsString();
                }
                JsonObject result = null;
                // When a reply carries both keys, the single "result" is used and "results" is
                // ignored.
                if (jsonObject.has("result")) {
                    result = jsonObject.getAsJsonObject("result");
                } else if (jsonObject.has("results")) {
                    JsonArray results = jsonObject.getAsJsonArray("results");
                    // An empty results array, as a ZERO_RESULTS reply has, leaves result null, so
                    // searchDetail stays null.
                    if (results.size() > 0) {
                        result = results.get(0).getAsJsonObject();
                    }
                }
                if (result != null) {
                    response.searchDetail = toLocation(result);
                }
            } catch (Exception e) {
                // The status may already be set at this point, while searchDetail stays null.
                e.printStackTrace();
            }
            return response;
        }
    }
}
