package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.MapProviderResponse;

/**
 * Result of a MapProvider request, delivered on the main thread.
 */
public interface MapProviderCallBack {

    void onResponse(MapProviderResponse response);

    void onFailure(String errorCode);

    void onAuthError();

    void onNetworkError();
}
