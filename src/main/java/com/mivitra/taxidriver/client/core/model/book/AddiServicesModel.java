package com.mivitra.taxidriver.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * An additional service of a booking (the request's "services"); only active ones are charged.
 * The list is stored in the book table as its JSON text.
 */
public class AddiServicesModel implements Serializable {
    private static final Type LIST_TYPE = new TypeToken<ArrayList<AddiServicesModel>>() {}.getType();

    private String serviceId;
    private String serviceName;
    private double fee;
    private boolean active;

    public static ArrayList<AddiServicesModel> get(JsonElement services) {
        if (services == null || services.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(services, LIST_TYPE);
    }

    /**
     * Null or empty text gives null.
     */
    public static ArrayList<AddiServicesModel> get(String services) {
        if (TextUtils.isEmpty(services)) {
            return null;
        }
        return new Gson().fromJson(services, LIST_TYPE);
    }

    /**
     * The JSON text of the list; null for a null list.
     */
    public static String get(ArrayList<AddiServicesModel> services) {
        if (services == null) {
            return null;
        }
        return new Gson().toJson(services, LIST_TYPE);
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
