package com.mivitra.taxidriver.client.core.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * One credit transaction of the driver's deposit. type: 0 top-up, 1 balance edit, 2 booking
 * deduction; reason holds the card, note or booking id that goes with it.
 */
public class TransactionHistoryModel implements Serializable {
    private String dateAndTime;
    private int type;
    private double amount;
    private String currency;
    private String reason;

    /**
     * Parses a JSON array (a JSONArray or its text); null or empty text gives null.
     */
    public static List<TransactionHistoryModel> get(Object json) {
        if (json == null || TextUtils.isEmpty(json.toString())) {
            return null;
        }
        Type type = new TypeToken<List<TransactionHistoryModel>>() {}.getType();
        return new Gson().fromJson(json.toString(), type);
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public int getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getReason() {
        return reason;
    }
}
