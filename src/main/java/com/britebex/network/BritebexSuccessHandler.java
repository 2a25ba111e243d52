/*
 * Forwards a reply to a SuccessHandler as a plain success flag and ignores the parsed object. The
 * flag is true exactly when no BritebexError came back, so transport failures converted to errors
 * report false.
 */
package com.britebex.network;

import com.britebex.SuccessHandler;
import com.britebex.json.JacksonReader;
import com.britebex.models.BritebexError;

public class BritebexSuccessHandler<T extends JacksonReader> extends BritebexResponseHandler<T> {

    private SuccessHandler successHandler;

    public BritebexSuccessHandler(SuccessHandler successHandler) {
        this.successHandler = successHandler;
    }

    @Override
    public void onResponse(T object, BritebexError error) {
        successHandler.onResponse(error == null, error);
    }
}
