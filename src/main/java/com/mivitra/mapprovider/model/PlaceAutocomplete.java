package com.mivitra.mapprovider.model;

/**
 * One suggestion of a place search. A Google suggestion carries a placeId (its details come by
 * a second request); a QUp suggestion carries the place itself in searchDetail.
 */
public class PlaceAutocomplete {

    public CharSequence placeId;
    public CharSequence description;
    private BookingLocation searchDetail;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
        this.placeId = placeId;
        this.description = description;
    }

    public PlaceAutocomplete(CharSequence description, BookingLocation searchDetail) {
        this.description = description;
        this.searchDetail = searchDetail;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    @Override
    public String toString() {
        return description == null ? "" : description.toString();
    }
}
