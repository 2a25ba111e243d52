/*
 * Card that sends raw track data instead of a card number: apply builds the parent's parameters,
 * requires non-empty track data, then adds card_tracks and drops card_number.
 */
package com.britebex.models;

import com.android.volley.VolleyError;
import com.britebex.network.RequestUtils;

import java.util.Map;

public class SwipedCard extends BritebexCard {

    public static final String TRACK_DATA = "card_tracks";

    private String trackData;

    public String getTrackData() {
        return trackData;
    }

    public void setTrackData(String trackData) {
        this.trackData = trackData;
    }

    @Override
    public void validate() throws VolleyError {
        RequestUtils.notNullOrEmpty(TRACK_DATA, trackData);
    }

    @Override
    public void apply(Map<String, String> params) throws VolleyError {
        super.apply(params);
        // Runs after super.apply, so the map has already been filled when a missing track makes
        // this throw.
        validate();

        params.put(TRACK_DATA, trackData);
        params.remove("card_number");
    }

    @Override
    public String toString() {
        // Masks the track so it never appears in logs.
        return "Track: " + (trackData == null ? "none" : "****");
    }
}
