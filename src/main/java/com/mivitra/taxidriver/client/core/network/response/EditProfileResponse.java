/*
 * Parses a profile-edit reply and exposes only the avatar string nested under "response".
 * getAvatar returns null when that object is missing instead of throwing.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;

import java.io.Serializable;

public class EditProfileResponse extends AbstractResponse {

    private Response response;

    public static EditProfileResponse get(Object json){
        return new Gson().fromJson(json.toString(),EditProfileResponse.class);
    }

    public String getAvatar() {
        return response != null ? response.getAvatar() : null;
    }

    private class Response implements Serializable {

        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
