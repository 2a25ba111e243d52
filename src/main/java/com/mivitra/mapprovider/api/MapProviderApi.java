/*
 * Declares the Retrofit GET calls for reverse geocoding, directions and distance matrix, each
 * returned as an RxJava Observable. Each call takes its target through @Url, which Retrofit
 * resolves against the client's base URL: a relative path is added to the base, while an absolute
 * URL replaces it. The overloads with @Query parameters append those parameters to the path, and
 * the single-argument overloads take a URL that already holds its query.
 */
package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The map requests MapProvider sends. The path (or, for a signed request, the whole URL) is
 * given by the caller, so one method serves both the QUp and the Google-style path.
 */
public interface MapProviderApi {

    @GET
    Observable<PlaceDetailResponse> geocoding(@Url String path, @Query("latlng") String latlng);

    @GET
    Observable<PlaceDetailResponse> geocoding(@Url String url);

    @GET
    Observable<DirectionResponse> direction(@Url String path,
                                            @Query("origin") String origin,
                                            @Query("destination") String destination,
                                            @Query("alternatives") boolean alternatives,
                                            @Query("waypoints") String waypoints);

    @GET
    Observable<DirectionResponse> direction(@Url String path,
                                            @Query("origin") String origin,
                                            @Query("destination") String destination,
                                            @Query("alternatives") boolean alternatives);

    @GET
    Observable<DirectionResponse> direction(@Url String url);

    @GET
    Observable<DistanceMatrixResponse> distancematrix(@Url String path,
                                                      @Query("origins") String origins,
                                                      @Query("destinations") String destinations);

    @GET
    Observable<DistanceMatrixResponse> distancematrix(@Url String url);
}
