/*
 * Holds a banner list and an applyTo string parsed from JSON.
 */
package com.mivitra.taxidriver.client.core.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class AdsBanner implements Serializable {
    private List<Banner> banners;
    private String applyTo;

    /**
     * Parses object.toString() with a default Gson, matching the keys banners and applyTo; a null
     * argument throws NullPointerException.
     */
    public static AdsBanner get(Object object) {
        Gson gson = new Gson();
        return gson.fromJson(object.toString(), AdsBanner.class);
    }

    public String getApplyTo() {
        return applyTo;
    }

    public List<Banner> getResponse() {
        return banners;
    }
}
