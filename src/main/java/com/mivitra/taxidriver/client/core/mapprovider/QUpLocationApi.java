/*
 * Declares Retrofit HTTP endpoints that return RxJava Observables for place autocomplete, reverse
 * geocoding, place details and directions. The methods without a GG suffix call server paths that
 * take a fleet id, token, channel and provider. The GG methods call Google Maps web service paths
 * using Google's own parameter names. No request is sent until a returned Observable is subscribed
 * to, and each subscription issues its own request.
 */
package com.mivitra.taxidriver.client.core.mapprovider;

import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.PlaceDetailAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of the base URL the
 * proxy was built with and discards any path in that base URL. A proxy therefore reaches these
 * paths only on the host its base URL names.
 */
public interface QUpLocationApi {

    //QUp place autocomplete
    @GET("/api/mapProvider/place/autocomplete")
    Observable<PlaceDetailAutocomplete> autocomplete(@Query("fleetId") String fleetId,
                                                     @Query("token") String token,
                                                     @Query("input") String input,
                                                     @Query("channel") String channel,
                                                     @Query("provider") String provider);

    //QUp reverse geocoding
    @GET("/api/mapProvider/geoCoding")
    Observable<PlaceDetailResponse> addressFromLocation(@Query("fleetId") String fleetId,
                                                     @Query("token") String token,
                                                     @Query("latlng") String latlng,
                                                     @Query("channel") String channel,
                                                     @Query("provider") String provider);

    //QUp directions
    @GET("/api/mapProvider/directions")
    Observable<DirectionResponse> directions(@Query("fleetId") String fleetId,
                                             @Query("token") String token,
                                             @Query("origin") String origin,
                                             @Query("destination") String destination,
                                             @Query("channel") String channel,
                                             @Query("units") String units,
                                             @Query("alternatives") boolean alternatives,
                                             @Query("provider") String provider);

    /////Google////////

    @GET("/maps/api/place/details/json")
    Observable<PlaceDetailResponse> detailGG(@Query("placeid") String placeID,
                                             @Query("language") String language,
                                             @Query("key") String key);

    /**
     * Shares the geocode path with addressFromLocationGG but looks the place up by place_id.
     * detailGG above uses the place details path with placeid instead.
     */
    @GET("/maps/api/geocode/json")
    Observable<PlaceDetailResponse> geocodeDetailGG(@Query("place_id") String placeID,
                                             @Query("language") String language,
                                             @Query("key") String key);

    /**
     * Only latlng is sent. Retrofit omits a query parameter whose value is null, so a null latlng
     * produces a request with no query string.
     */
    @GET("/maps/api/geocode/json")
    Observable<PlaceDetailResponse> addressFromLocationGG(@Query("latlng") String latlng);

    /**
     * Retrofit writes the boolean into the URL as the text true or false.
     */
    @GET("/maps/api/directions/json")
    Observable<DirectionResponse> directionsGG(@Query("origin") String origin,
                                               @Query("destination") String destination,
                                               @Query("alternatives") boolean alternatives);

}
