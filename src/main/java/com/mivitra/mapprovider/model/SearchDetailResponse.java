package com.mivitra.mapprovider.model;

import java.io.Serializable;

/**
 * The place the search screen hands back to its caller in an intent extra.
 */
public class SearchDetailResponse implements Serializable {

    private BookingLocation searchDetail;

    public SearchDetailResponse(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }
}
