package com.mivitra.mapprovider.model;

/**
 * What every map request hands to MapProviderCallBack.onResponse. status is the server's
 * status text ("OK", "ZERO_RESULTS", "REQUEST_DENIED"...); null when the reply had none.
 */
public abstract class MapProviderResponse {

    protected String status;

    public String getStatus() {
        return status;
    }

    public boolean isOk() {
        return "OK".equals(status);
    }
}
