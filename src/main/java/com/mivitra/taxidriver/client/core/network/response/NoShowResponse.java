/*
 * Parses a no-show reply holding a booking id and an optional onShift flag.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;

public class NoShowResponse extends AbstractResponse {

    private Boolean onShift;
    private String bookId;

    public static NoShowResponse get(Object json){
        return new Gson().fromJson(json.toString(),NoShowResponse.class);
    }


    /**
     * The Boolean field lets an absent key read as true rather than false.
     */
    public boolean isOnShift() {
        return onShift != null ? onShift : true;
    }

    public String getBookId() {
        return bookId;
    }
}
