/*
 * Callback that receives a socket response together with its method name.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.network.response.AppResponse;

public interface QUpListener {
    void onSocketAbstractResponse(String method, AppResponse response);
}
