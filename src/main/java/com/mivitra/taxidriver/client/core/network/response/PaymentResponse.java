/*
 * Payment result parsed by its own adapter, which reads returnCode itself and passes the
 * "response" member to a plain Gson pass only when that member is a JSON object. The nested
 * Response supplies a message, a URL from the "3ds_url" key, an onShift flag and the booking id
 * taken from its ticket. Every outer getter copes with a missing Response: the string getters give
 * null.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;

public class PaymentResponse extends AbstractResponse {

    private Response response;

    public static PaymentResponse get(Object json) {
        return new GsonBuilder().registerTypeAdapter(PaymentResponse.class, new PaymentResponseAdapter()).create().fromJson(json.toString(), PaymentResponse.class);
    }

    public String getMessage() {
        return response != null ? response.getMessage() : null;
    }

    public String getUrl() {
        return response != null ? response.getUrl() : null;
    }

    /**
     * Two defaults meet here: a missing Response object gives false, while a Response without
     * onShift gives true.
     */
    public boolean isOnShift() {
        return response != null && response.isOnShift();
    }

    public String getBookId() {
        return response != null ? response.getBookId() : null;
    }

    private static class Response implements Serializable {

        private Ticket ticket;
        private String message;
        private Boolean onShift;
        @SerializedName("3ds_url")
        private String url;

        private String getMessage() {
            return message;
        }

        private String getUrl() {
            return url;
        }

        private boolean isOnShift() {
            return onShift != null ? onShift : true;
        }

        private String getBookId() {
            return ticket != null ? ticket.getBookId() : null;
        }

        public static Response get(Object json) {
            return new Gson().fromJson(json.toString(), Response.class);
        }
    }

    private static class Ticket implements Serializable {

        private String bookId;

        private String getBookId() {
            return bookId;
        }
    }

    private static class PaymentResponseAdapter implements JsonDeserializer<PaymentResponse> {
        @Override
        public PaymentResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            PaymentResponse paymentResponse = new PaymentResponse();
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement jsonElement = jsonObject.getAsJsonObject().get("response");
            // A string, a JSON null, an array or an absent key under "response" fails this test
            // and leaves response null instead of throwing, so the getters fall back to their
            // defaults.
            if (jsonElement instanceof JsonObject) {
                paymentResponse.response = Response.get(jsonElement);
            }
            // Only the "returnCode" key is read here; a reply that uses "code" or lacks the key
            // makes get return null, and this line then throws.
            paymentResponse.returnCode = jsonObject.get("returnCode").getAsInt();
            return paymentResponse;
        }
    }
}
