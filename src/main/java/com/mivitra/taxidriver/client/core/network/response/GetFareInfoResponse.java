/*
 * Parses a fare reply whose "data" object becomes a Receipt; get converts the argument's toString
 * text with a new Gson.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.model.Receipt;

public class GetFareInfoResponse extends AbstractResponse {

    private Receipt data;

    public static GetFareInfoResponse get(Object json){
        return new Gson().fromJson(json.toString(),GetFareInfoResponse.class);
    }


    public Receipt getData() {
        return data;
    }

}
