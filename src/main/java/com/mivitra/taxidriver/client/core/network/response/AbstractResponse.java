/*
 * Shared base holding the numeric result code, which Gson reads from either a "returnCode" key or
 * a "code" key.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

abstract class AbstractResponse implements Serializable{
    @SerializedName(value = "returnCode", alternate = "code")
    protected int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
