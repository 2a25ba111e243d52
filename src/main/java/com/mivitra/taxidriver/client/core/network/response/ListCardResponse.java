/*
 * Parses a card listing: the "data" array becomes CreditCard objects, "paymentClearanceHouses"
 * becomes PaymentMethod objects, and "stripe" is kept as a raw JsonObject. The top-level
 * isCrossZone flag is separate from the per-card one. Missing arrays come back as null, not as
 * empty lists.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivitra.taxidriver.client.core.model.user.CreditCard;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;

import java.util.List;

public class ListCardResponse extends AbstractResponse {

    private List<CreditCard> data;
    private List<PaymentMethod> paymentClearanceHouses;
    private boolean isCrossZone;
    private JsonObject stripe;

    public static ListCardResponse get(Object json){
        return new Gson().fromJson(json.toString(),ListCardResponse.class);
    }

    public List<CreditCard> getCards() {
        return data;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public boolean isCrossZone() {
        return isCrossZone;
    }

    public JsonObject getStripe() {
        return stripe;
    }
}
