/*
 * Parses a pick-up reply that holds only a booking id, using a new Gson on the argument's toString
 * text.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;

public class PickUpResponse extends AbstractResponse {


    private String bookId;

    public static PickUpResponse get(Object json){
        return new Gson().fromJson(json.toString(),PickUpResponse.class);
    }


    public String getBookId() {
        return bookId;
    }
}
