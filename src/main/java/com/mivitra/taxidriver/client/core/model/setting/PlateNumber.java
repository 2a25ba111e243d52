/*
 * Describes one selectable plate number with its type name, a default marker, a vehicle id and an
 * _id that alone defines equality. getPlateNumberForSearch builds matching text by prefixing the
 * vehicle id when one exists.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import android.text.TextUtils;

import java.io.Serializable;

public class PlateNumber implements Serializable {
    private String plateNumber;
    private Type type;
    private boolean isDefault;
    private String vhcId;

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public boolean isDefault() {
        return isDefault;
    }


    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    private String _id;

    /**
     * Creates an instance carrying only the id, which is enough for equals to match it against a
     * full entry with the same _id.
     */
    public PlateNumber(String validId){
        this._id = validId;
    }

    public PlateNumber(){
        //do nothing here
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Prefixes a non-empty vhcId and a dash: vhcId "12" with plate "AB" gives "12-AB"; a null or
     * empty vhcId returns the plate alone.
     */
    public String getPlateNumberForSearch() {
        if (!TextUtils.isEmpty(vhcId)) return vhcId + "-" + plateNumber;
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public Type getType() {
        return type;
    }

    public void setType(String string) {
        this.type = new Type(string);
    }

    public void setType(Type type) {
        this.type = type;
    }

    public class Type implements Serializable {
        String name;

        public Type(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Equal only when the _id values are equal. A null or non-PlateNumber argument, or a null _id
     * here, throws inside the try and becomes false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            PlateNumber plateNumber = (PlateNumber)obj;
            return _id.equals(plateNumber._id);
        } catch (Exception e){
            return false;
        }
    }

}
