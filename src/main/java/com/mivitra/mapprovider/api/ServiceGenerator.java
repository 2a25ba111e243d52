/*
 * Builds a new MapProviderApi on each call: it picks the base URL, makes an OkHttp client with
 * 20-second connect, write and read timeouts and one interceptor, and makes a Gson converter with
 * snake-case field names and the response types' own adapters. The interceptor runs on every
 * request, so the QUp parameters and a fresh request id are added per request rather than fixed
 * once for the client.
 */
package com.mivitra.mapprovider.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of MapProvider. The QUp path goes to baseUrl (the fleet's map
 * server) and carries the fleet id, map token and channel as query parameters; the first,
 * Google-style path goes to fallbackUrl when one is given and otherwise to the same map server,
 * which answers the Google-style paths too.
 */
public class ServiceGenerator {

    public static MapProviderApi createService(final boolean customServer, final boolean qup,
                                               String baseUrl, final String clientKey, final String clientSecret,
                                               final String accessToken, String fallbackUrl) {
        // For example, qup false with a fallbackUrl given uses the fallbackUrl, while qup true
        // uses baseUrl even when a fallback is given. Retrofit rejects a null base URL and one
        // whose path does not end in '/'.
        String url = (qup || fallbackUrl == null) ? baseUrl : fallbackUrl;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder ongoing = request.newBuilder();
                    if (qup) {
                        HttpUrl.Builder qupUrl = request.url().newBuilder();
                        // Each credential is left out when it is null. addQueryParameter encodes
                        // the value and adds it after any query the path already carries.
                        if (clientKey != null) qupUrl.addQueryParameter("fleetId", clientKey);
                        if (clientSecret != null) qupUrl.addQueryParameter("token", clientSecret);
                        if (accessToken != null) qupUrl.addQueryParameter("channel", accessToken);
                        // The provider value depends only on customServer, not on which URL was
                        // chosen.
                        qupUrl.addQueryParameter("provider", customServer ? "tencent" : "google");
                        ongoing.url(qupUrl.build());
                    }
                    // Added on both paths, with a new random UUID on each pass through the
                    // interceptor.
                    ongoing.addHeader("x-request-id", UUID.randomUUID().toString());
                    return chain.proceed(ongoing.build());
                })
                .build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Maps Java field names such as formattedAddress to JSON keys such as formatted_address;
        // for the four types registered below, their own adapters do the reading instead.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(PlaceDetailResponse.class, new PlaceDetailResponse.PlaceDetailResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(DirectionResponse.class, new DirectionResponse.DirectionResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(DistanceMatrixResponse.class, new DistanceMatrixResponse.DistanceMatrixResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(PlaceDetailAutocomplete.class, new PlaceDetailAutocomplete.PlaceDetailAutocompleteTypeAdapter());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
        return retrofit.create(MapProviderApi.class);
    }
}
