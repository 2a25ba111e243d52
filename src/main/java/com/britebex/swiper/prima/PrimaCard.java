/*
 * Card model that sends raw track data instead of a card number; apply adds the tracks to the
 * parent's request fields and drops the number and any null type or expiration.
 */
package com.britebex.swiper.prima;

import com.android.volley.VolleyError;
import com.britebex.models.BritebexCard;
import com.britebex.network.RequestUtils;

import java.util.Map;

public class PrimaCard extends BritebexCard {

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
    public void apply(Map<String, String> result) throws VolleyError {
        super.apply(result);
        // Runs after super.apply, so the parent's entries stay in the map if validation throws.
        validate();

        //Put in the track data
        result.put(TRACK_DATA, trackData);

        //Remove the card number, and the type and expiration when they are unset
        result.remove("card_number");

        // Removes a key mapped to null; if the key is absent, remove does nothing.
        if (result.get("card_type") == null) {
            result.remove("card_type");
        }
        if (result.get("card_expiration") == null) {
            result.remove("card_expiration");
        }
    }

    @Override
    public String toString() {
        // Shows only whether tracks exist, never their contents.
        return "Track: " + (trackData == null ? "absent" : "present");
    }
}
