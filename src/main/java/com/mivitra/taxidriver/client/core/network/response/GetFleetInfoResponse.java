/*
 * Parses two top-level fleet flags, editDestination and pobTimer, from the argument's toString
 * text; a missing key leaves its flag at false.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;

public class GetFleetInfoResponse extends AbstractResponse {

    private boolean editDestination;
    private boolean pobTimer;

    public static GetFleetInfoResponse get(Object json){
        return new Gson().fromJson(json.toString(),GetFleetInfoResponse.class);
    }

    public boolean isEditDestination() {
        return editDestination;
    }

    public boolean isPobTimer() {
        return pobTimer;
    }
}
