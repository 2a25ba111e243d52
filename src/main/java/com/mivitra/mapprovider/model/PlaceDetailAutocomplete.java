/*
 * Gson deserializer that copies the status and turns each prediction into a PlaceAutocomplete,
 * keeping their order. A reply without predictions gives an empty list. The location conversion
 * comes from PlaceDetailResponse.toLocation in the same package.
 */
package com.mivitra.mapprovider.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reply to a place autocomplete request.
 */
public class PlaceDetailAutocomplete extends MapProviderResponse {

    /**
     * Never null, and the getter hands out this same list rather than a copy.
     */
    private ArrayList<PlaceAutocomplete> autocompleteList = new ArrayList<>();

    public ArrayList<PlaceAutocomplete> getAutocompleteList() {
        return autocompleteList;
    }

    /**
     * Each prediction with a geometry becomes a suggestion holding the place itself; one with only
     * a place_id becomes a suggestion to look up.
     */
    public static class PlaceDetailAutocompleteTypeAdapter implements JsonDeserializer<PlaceDetailAutocomplete> {
        @Override
        public PlaceDetailAutocomplete deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            PlaceDetailAutocomplete response = new PlaceDetailAutocomplete();
            try {
                JsonObject jsonObject = json.getAsJsonObject();
                if (jsonObject.has("status")) {
                    response.status = jsonObject.get("status").getAsString();
                }
                if (jsonObject.has("predictions")) {
                    for (JsonElement element : jsonObject.getAsJsonArray("predictions")) {
                        JsonObject prediction = element.getAsJsonObject();
                        // A prediction without description throws. The caught exception ends the
                        // loop, so the suggestions already added stay and the later ones are lost.
                        String description = prediction.get("description").getAsString();
                        if (prediction.has("geometry")) {
                            // Built through the same conversion as a place-detail result, so the
                            // suggestion already holds coordinates and address parts.
                            response.autocompleteList.add(new PlaceAutocomplete(description,
                                    PlaceDetailResponse.toLocation(prediction)));
                        } else {
                            // Without geometry, place_id must be present, or the loop ends the
                            // same way.
                            response.autocompleteList.add(new PlaceAutocomplete(
                                    prediction.get("place_id").getAsString(), description));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
