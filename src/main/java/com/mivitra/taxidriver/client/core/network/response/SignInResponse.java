/*
 * Sign-in result parsed in one Gson pass from a JSON string. Operation is handled by its own
 * registered type adapter, and every other field is mapped by its annotated key name. The class
 * does not extend AbstractResponse, so only a "returnCode" key fills its result code, and a "code"
 * key does not. isDriver reads the nested "loginPw" driver flag and returns false when that object
 * is absent.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;

public class SignInResponse {

    /**
     * Some keys differ from the field names: "info" fills userInfo and "loginPw" fills
     * loginPassword.
     */
    @SerializedName("info")
    private UserInfo userInfo;
    @SerializedName("rvsSetting")
    private RVSSetting rvsSetting;
    @SerializedName("currentRev")
    private String currentRev;
    @SerializedName("imagesUrl")
    private String imagesUrl;
    @SerializedName("tokenMapProvider")
    private String tokenMapProvider;
    @SerializedName("returnCode")
    private int returnCode;
    @SerializedName("loginPw")
    private UsingPassword loginPassword;
    @SerializedName("operation")
    private Operation operation;

    /**
     * Unlike the other parsers, this takes the JSON text directly as a String instead of calling
     * toString on an object.
     */
    public static SignInResponse get(String json) {
        return new GsonBuilder().registerTypeAdapter(Operation.class, new Operation.OperationTypeAdapter()).create().fromJson(json, SignInResponse.class);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public RVSSetting getRvsSetting() {
        return rvsSetting;
    }

    public String getCurrentRev() {
        return currentRev;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public String getTokenMapProvider() {
        return tokenMapProvider;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isDriver() {
        return loginPassword != null && loginPassword.isDriver();
    }

    public Operation getOperation() {
        return operation;
    }

    private class UsingPassword {
        @SerializedName("driver")
        private boolean driver;

        public boolean isDriver() {
            return driver;
        }
    }
}
