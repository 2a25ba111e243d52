/*
 * Top-up result parsed by its own adapter, which sets returnCode directly and maps the "response"
 * member to a nested message holder only when that member is a JSON object. getMessage returns
 * null whenever the holder is missing.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Type;

public class TopUpResponse extends AbstractResponse {

    private Response response;

    public static TopUpResponse get(Object json) {
        return new GsonBuilder().registerTypeAdapter(TopUpResponse.class, new TopUpResponseAdapter()).create().fromJson(json.toString(), TopUpResponse.class);
    }

    public String getMessage() {
        return response != null ? response.getMessage() : null;
    }

    private static class Response implements Serializable {
        private String message;

        public static Response get(Object json) {
            return new Gson().fromJson(json.toString(), TopUpResponse.Response.class);
        }
        public String getMessage() {
            return message;
        }
    }

    private static class TopUpResponseAdapter implements JsonDeserializer<TopUpResponse> {
        @Override
        public TopUpResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            TopUpResponse topUpResponse = new TopUpResponse();
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement jsonElement = jsonObject.getAsJsonObject().get("response");
            // Any "response" value that is not an object, such as a plain string or a JSON null,
            // leaves response unset instead of failing the parse.
            if (jsonElement instanceof JsonObject) {
                topUpResponse.response = Response.get(jsonElement);
            }
            // Only the "returnCode" key is read; if it is absent, get returns null and this line
            // throws, which aborts the whole parse.
            topUpResponse.returnCode = jsonObject.get("returnCode").getAsInt();
            return topUpResponse;
        }
    }
}
