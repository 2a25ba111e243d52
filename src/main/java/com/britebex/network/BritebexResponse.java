package com.britebex.network;

import com.britebex.models.BritebexError;

/**
 * What a request parsed from the gateway's answer: the object, the error it reported, or both.
 */
public class BritebexResponse<T> {

    private final T object;
    private final BritebexError error;

    public BritebexResponse(T object, BritebexError error) {
        this.object = object;
        this.error = error;
    }

    public T getObject() {
        return object;
    }

    public BritebexError getError() {
        return error;
    }
}
