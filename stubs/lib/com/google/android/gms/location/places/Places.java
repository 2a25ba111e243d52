// Stand-in for Google Play services' Places: autocomplete answers from the map server stand-in's
// places (com/mivitra/mapserver/places.json on the class path), matching the query against each
// place's name and address as that server does; a prediction's id is the place id the map server's
// details and geocoding answer for, and its text is "name, address".
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }

    public static final class GeoDataApi {
        GeoDataApi() {
        }

        /** bounds and filter narrow the search; the stand-in's few places are all searched. */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                      Object bounds, Object filter) {
            String needle = query == null ? "" : query.toLowerCase(Locale.US).trim();
            List<AutocompletePrediction> predictions = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("/com/mivitra/mapserver/places.json")) {
                JsonArray places = in == null ? new JsonArray() : new JsonParser()
                        .parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("places");
                for (int i = 0; i < places.size(); i++) {
                    JsonObject place = places.get(i).getAsJsonObject();
                    String id = place.get("id").getAsString();
                    String name = place.get("name").getAsString(), address = place.get("address").getAsString();
                    if (!needle.isEmpty() && (name + " " + address).toLowerCase(Locale.US).contains(needle)) {
                        predictions.add(new AutocompletePrediction() {
                            @Override
                            public String getPlaceId() {
                                return id;
                            }

                            @Override
                            public CharSequence getFullText(CharacterStyle matchStyle) {
                                return name + ", " + address;
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // as a network error
                return new PendingResult<>(new AutocompletePredictionBuffer(new Status(7), predictions));
            }
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0), predictions));
        }
    }
}
