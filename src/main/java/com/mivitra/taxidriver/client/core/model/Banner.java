package com.mivitra.taxidriver.client.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One advertising banner of the "banners" list; image is a path under the fleet's image server and
 * link the page opened when it is tapped.
 */
public class Banner implements Serializable {
    @SerializedName("_id")
    private String id;
    private String image;
    private String link;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
