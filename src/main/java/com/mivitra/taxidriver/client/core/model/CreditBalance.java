/*
 * Holds one credit balance, a currency code and an amount, parsed from a JSON array.
 */
package com.mivitra.taxidriver.client.core.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class CreditBalance implements Serializable {
    @SerializedName("currencyISO")
    @Expose
    private String currencyISO;
    @SerializedName("value")
    @Expose
    private double value;

    /**
     * The anonymous TypeToken keeps the List element type that erasure would drop. The text must
     * be a JSON array; for example, [{"currencyISO":"USD","value":12.5}] yields one entry with
     * value 12.5.
     */
    public static List<CreditBalance> get(Object object) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<CreditBalance>>() {}.getType();
        return gson.fromJson(object.toString(), type);
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getValue() {
        return value;
    }
}
