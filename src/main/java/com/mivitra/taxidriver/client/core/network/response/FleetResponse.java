/*
 * Fleet lookup result with three flags that a hand-written deserializer reads from nested JSON:
 * returnCode at the top level, and password.driver, password.smsVerifyDriver and isActive inside
 * "response". The adapter must be registered with Gson for these fields to be filled, because the
 * flags sit under "response" and not at the top level where reflective mapping would look.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class FleetResponse extends AbstractResponse {

    private boolean password;
    private boolean smsVerifyDriver;
    private boolean isActive;

    public boolean isPassword() {
        return password;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isSmsVerifyDriver() {
        return smsVerifyDriver;
    }

    public static class FleetResponseTypeAdapter implements JsonDeserializer<FleetResponse> {
        @Override
        public FleetResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            FleetResponse response = new FleetResponse();
            try {
                JsonObject jsonObject = json.getAsJsonObject();
                // Steps run in order inside one try, so the first missing or mistyped field stops
                // parsing: earlier fields keep their values, later ones stay false, and the object
                // is still returned. Example: JSON without "response" yields the returnCode with
                // all three flags false.
                response.returnCode = jsonObject.getAsJsonPrimitive("returnCode").getAsInt();
                response.password = jsonObject.getAsJsonObject("response").getAsJsonObject("password").getAsJsonPrimitive("driver").getAsBoolean();
                if (jsonObject.getAsJsonObject("response").getAsJsonObject("password").has("smsVerifyDriver")){
                    response.smsVerifyDriver = jsonObject.getAsJsonObject("response").getAsJsonObject("password").getAsJsonPrimitive("smsVerifyDriver").getAsBoolean();
                } else {
                    // defaults to true when the field is absent
                    response.smsVerifyDriver = true;
                }
                response.isActive = jsonObject.getAsJsonObject("response").getAsJsonPrimitive("isActive").getAsBoolean();
            }catch (Exception e){
                e.printStackTrace();
            }
            return response;
        }
    }
}
