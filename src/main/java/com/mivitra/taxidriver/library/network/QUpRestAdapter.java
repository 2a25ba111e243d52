/*
 * Builds Retrofit service proxies that run over OkHttp, with RxJava2 call adapters and Gson
 * converters. The three createApi overloads differ only in where the base URL comes from and how
 * Gson is set up. The map overload picks a Google Maps host or the device's stored server
 * location, uses snake_case field naming with map-response adapters, and adds a language header
 * outside China. The other two use the stored server or a given URL, with a FleetResponse adapter.
 * Every request gets a fresh x-request-id, and all overloads share getHttpClient for timeouts and
 * TLS setup.
 */
package com.mivitra.taxidriver.library.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.braintreepayments.api.internal.TLSSocketFactory;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.network.response.FleetResponse;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class QUpRestAdapter {

    public QUpRestAdapter() {
    }

    /**
     * isGoogledLeg is checked last, so it overrides the China choice: with isInChina true and
     * isGoogledLeg true the result is the stored server location, not the China host.
     */
    private static String getBaseUrl(Context context, boolean isInChina, boolean isGoogledLeg) {
        String baseURL = "https://maps.googleapis.com";
        if (isInChina) {
            baseURL = "http://maps.google.cn";
        }
        if (isGoogledLeg) {
            baseURL = DeviceDB.getInstance(context).getServerLocation();
        }
        return baseURL;
    }

    public static <S> S createApi(Context context, Class<S> serviceClass, final boolean isGoogleLegFM) {
        // Read once per created API; the interceptor captures this value, so the language-header
        // decision stays fixed for that proxy even if the stored location changes later.
        boolean isInChina = LocationDB.getInstance(context).isInChina();
        String baseUrl = getBaseUrl (context, isInChina, isGoogleLegFM);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Snake_case naming maps a field such as placeId to the JSON key place_id, but only for
        // types without their own adapter registered below.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(PlaceDetailResponse.class, new PlaceDetailResponse.PlaceDetailResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(DirectionResponse.class, new DirectionResponse.DirectionResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(DistanceMatrixResponse.class, new DistanceMatrixResponse.DistanceMatrixResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(PlaceDetailAutocomplete.class, new PlaceDetailAutocomplete.PlaceDetailAutocompleteTypeAdapter());

        Interceptor interceptor = chain -> {
            Request request = chain.request();
            Request.Builder ongoing = request.newBuilder();
            // Locale.getDefault() is evaluated inside the lambda, so each request carries the
            // locale current at send time.
            if (!isInChina) {
                ongoing.addHeader("language", Locale.getDefault().getLanguage());
            }
            // The UUID is generated inside the interceptor, so every request, including retries
            // through the chain, gets a new id.
            ongoing.addHeader("x-request-id", UUID.randomUUID().toString());
            return chain.proceed(ongoing.build());
        };

        OkHttpClient.Builder httpClientBuilder = getHttpClient();
        httpClientBuilder.addInterceptor(interceptor);

        // Retrofit rejects a base URL that is not a valid HTTP(S) URL, so the stored server
        // location must parse as one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
        return retrofit.create(serviceClass);
    }

    /***
     *  @serviceClass :<-- is the Retrofit API interface.
     * */
    public static <S> S createApi(final Context context, Class<S> serviceClass) {
        // Uses default Gson field naming, unlike the map overload, and takes its base URL from the
        // device's stored server.
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            Request.Builder ongoing = request.newBuilder();
            ongoing.addHeader("x-request-id", UUID.randomUUID().toString());
            return chain.proceed(ongoing.build());
        };

        OkHttpClient.Builder httpClientBuilder = getHttpClient();

        httpClientBuilder.addInterceptor(interceptor);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FleetResponse.class, new FleetResponse.FleetResponseTypeAdapter());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DeviceDB.getInstance(context).getServer())
                .client(httpClientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Same setup as the Context overload, but the caller supplies the base URL directly.
     */
    public static <S> S createApi(Class<S> serviceClass, String sBaseURL) {
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            Request.Builder ongoing = request.newBuilder();
            ongoing.addHeader("x-request-id", UUID.randomUUID().toString());
            return chain.proceed(ongoing.build());
        };

        OkHttpClient.Builder httpClientBuilder = getHttpClient();
        httpClientBuilder.addInterceptor(interceptor);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FleetResponse.class, new FleetResponse.FleetResponseTypeAdapter());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(sBaseURL)
                .client(httpClientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
        return retrofit.create(serviceClass);
    }

    @NonNull
    public static OkHttpClient.Builder getHttpClient() {
        // Returns a new builder on each call, so callers can add interceptors without affecting
        // clients built elsewhere.
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .readTimeout(20L, TimeUnit.SECONDS);
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509 trust manager is required because OkHttp needs it paired with the
            // socket factory; otherwise the exception lands in the catch below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            // If this or any step above throws, the catch leaves the builder with OkHttp's default
            // TLS socket factory.
            okHttpClient.sslSocketFactory(new TLSSocketFactory(), trustManager);
        } catch (Throwable t) {
            // Do nothing
        }
        return okHttpClient;
    }
}
