/*
 * Adapts Volley's separate success and error callbacks into one onResponse(object, error) call for
 * subclasses. A parsed reply is unwrapped into its object and error, while a transport failure
 * arrives as a null object with a BritebexError of code 0 carrying Volley's message.
 */
package com.britebex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.britebex.models.BritebexError;

public abstract class BritebexResponseHandler<T> implements Response.ErrorListener, Response.Listener<BritebexResponse<T>> {

    @Override
    public void onResponse(BritebexResponse<T> addressBritebexResponse) {
        onResponse(addressBritebexResponse.getObject(), addressBritebexResponse.getError());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onResponse(null, new BritebexError(0, error.getMessage()));
    }

    public abstract void onResponse(T object, BritebexError error);
}
