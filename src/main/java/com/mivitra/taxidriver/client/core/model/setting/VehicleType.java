/*
 * Per-vehicle-type flags parsed from JSON with a plain Gson; the short field names are the JSON
 * keys.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class VehicleType implements Serializable {
    private String ty;
    private boolean ch;
    private boolean hideDesRV;
    private boolean hideDesOD;
    private boolean ea;
    private boolean eb;
    private boolean hp;

    public boolean isHp() {
        return hp;
    }

    public boolean isEa() {
        return ea;
    }

    public boolean isEb() {
        return eb;
    }

    public String getTy() {
        return ty;
    }

    public boolean isHideDesRV() {
        return hideDesRV;
    }

    public boolean isHideDesOD() {
        return hideDesOD;
    }

    public boolean isCh() {
        return ch;
    }

    /**
     * Instance method, so a caller needs some VehicleType to call it; the TypeToken keeps the List
     * element type so Gson builds VehicleType objects rather than maps.
     */
    public List<VehicleType> get(JsonElement vhcType){
        Gson gson = new Gson();
        Type listType = new TypeToken< List<VehicleType> >(){}.getType();
        return gson.fromJson(vhcType, listType);
    }

    /**
     * Parses one object into a new instance and leaves the receiver unchanged.
     */
    public VehicleType get(String jsonString){
        return new Gson().fromJson(jsonString,VehicleType.class);
    }
}
