package com.mivitra.mapprovider.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * A place on a booking (pickup or destination) or a place the map server found. geo is
 * {longitude, latitude}, as the dispatch server and the stores write it.
 */
public class BookingLocation implements Serializable {

    private String address;
    private double[] geo;
    private String zipCode;
    private String timezone;
    private String city;
    private String vicinity;
    private double distanceTour;

    /**
     * Reads a location from the dispatch server's JSON (org.json or Gson tree). A null or JSON
     * null gives null.
     */
    public static BookingLocation get(Object json) {
        if (json == null || "null".equals(json.toString())) {
            return null;
        }
        return new Gson().fromJson(json.toString(), BookingLocation.class);
    }

    public static BookingLocation get(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(json, BookingLocation.class);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public LatLng getLatLng() {
        return new LatLng(geo[1], geo[0]);
    }

    /**
     * "lat,lng", the form the map requests take.
     */
    public String getLatLngString() {
        return geo[1] + "," + geo[0];
    }
}
