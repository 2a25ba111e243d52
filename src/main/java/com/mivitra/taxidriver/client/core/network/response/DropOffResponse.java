/*
 * Parses a drop-off reply whose "response" object becomes a Receipt; get runs the argument's
 * toString text through a new Gson.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.model.Receipt;

public class DropOffResponse extends AbstractResponse {

    private Receipt response;

    public static DropOffResponse get(Object json){
        return new Gson().fromJson(json.toString(),DropOffResponse.class);
    }

    public Receipt getResponse(){
        return response;
    }
}
