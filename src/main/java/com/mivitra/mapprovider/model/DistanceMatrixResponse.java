/*
 * Gson deserializer that turns a distance matrix reply into two parallel jagged arrays, one row
 * per origin and one column per destination. The getters index these arrays directly. For example,
 * with 2 origins and 3 destinations, getDistance(1, 2) is the second origin paired with the third
 * destination. Exceptions are caught, so the response keeps whatever was read before the failure.
 */
package com.mivitra.mapprovider.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reply to a distance matrix request: distance (metres) and duration (seconds) of each
 * origin-destination pair, by row (origin) and column (destination).
 */
public class DistanceMatrixResponse extends MapProviderResponse {

    /**
     * Empty rather than null, so a reply without rows throws ArrayIndexOutOfBoundsException from
     * the getters, not NullPointerException.
     */
    private double[][] distances = new double[0][];
    private long[][] durations = new long[0][];

    public double getDistance(int origin, int destination) {
        return distances[origin][destination];
    }

    public long getDuration(int origin, int destination) {
        return durations[origin][destination];
    }

    public static class DistanceMatrixResponseTypeAdapter implements JsonDeserializer<DistanceMatrixResponse> {
        @Override
        public DistanceMatrixResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            DistanceMatrixResponse response = new DistanceMatrixResponse();
            try {
                JsonObject jsonObject = json.getAsJsonObject();
                if (jsonObject.has("status")) {
                    response.status = jsonObject.get("status").getAsString();
                }
                if (jsonObject.has("rows")) {
                    JsonArray rows = jsonObject.getAsJsonArray("rows");
                    // Rows are allocated before the loop fills them. If the parse fails partway,
                    // later rows stay null and a getter on those rows throws NullPointerException.
                    response.distances = new double[rows.size()][];
                    response.durations = new long[rows.size()][];
                    for (int i = 0; i < rows.size(); i++) {
                        JsonArray elements = rows.get(i).getAsJsonObject().getAsJsonArray("elements");
                        response.distances[i] = new double[elements.size()];
                        response.durations[i] = new long[elements.size()];
                        for (int j = 0; j < elements.size(); j++) {
                            JsonObject element = elements.get(j).getAsJsonObject();
                            // An element without distance, such as one whose own status is not OK,
                            // keeps 0 metres and 0 seconds. The duration is read only when a
                            // distance is present.
                            if (element.has("distance")) {
                                response.distances[i][j] = element.getAsJsonObject("distance").get("value").getAsDouble();
                                response.durations[i][j] = element.getAsJsonObject("duration").get("value").getAsLong();
                            }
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
