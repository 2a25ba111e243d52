/*
 * Parses a reply that carries a booking id and a start flag; get builds a fresh Gson and parses
 * the argument's toString text into this type.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;

public class AcceptResponse extends AbstractResponse {

    private String bookId;
    private boolean start;

    public static AcceptResponse get(Object json){
        return new Gson().fromJson(json.toString(),AcceptResponse.class);
    }

    public String getBookId() {
        return bookId;
    }
    public boolean isStart() {
        return start;
    }
}
