/*
 * Sends geocoding, directions and distance-matrix requests through services built by
 * ServiceGenerator and reports each result or failure to a MapProviderCallBack on the Android main
 * thread. Each public request method wraps the caller's callback in a QUpCallBack and builds an
 * Observable for either the Google path or, once the matching static flag is set, the mapProvider
 * path. It then subscribes that Observable through apply() and keeps the subscription in one
 * CompositeDisposable. With a signing key and the flag still false, the method instead builds a
 * full Google URL with a client parameter and appends a signature from UrlSigner. The QUpImpl
 * given to each QUpCallBack sets that flag and repeats the request on the mapProvider path, so
 * later calls of that kind go there until a constructor resets the flags.
 */
package com.mivitra.mapprovider;

import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.api.QUpCallBack;
import com.mivitra.mapprovider.api.QUpImpl;
import com.mivitra.mapprovider.api.ServiceGenerator;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.utils.UrlSigner;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;

@SuppressWarnings("unused")
public class MapProvider {

    /**
     * Paths ending in Qup select the mapProvider endpoints; the google paths are used as the
     * request path in unsigned calls and as the path handed to UrlSigner in signed calls.
     */
    private final String geoCodingQupPath = "/api/mapProvider/geoCoding";
    private final String googleGeoCodingPath = "/maps/api/geocode/json";
    private final String directionsQupPath = "/api/mapProvider/directions";
    private final String googleDirectionsPath = "/maps/api/directions/json";
    private final String googleDistanceMatrixPath = "/maps/api/distancematrix/json";
    private final String distanceMatrixQupPath = "/api/mapProvider/distancematrix";
    private final String distanceMatrixQupAltPath = "/api/mapProvider/distancematrix";
    /**
     * Sent as the client parameter of every signed Google URL, so it is part of the query that
     * UrlSigner signs.
     */
    private final String clientId = "gme-your-client-id";
    /**
     * Null unless the second constructor sets it; every request method tests it to choose between
     * the unsigned service call and a signed Google URL.
     */
    private String signingKey;
    private String baseUrl;
    private String clientKey;
    private String clientSecret;
    private String accessToken;
    /**
     * Stays null when customServer is true, because both constructors assign it only in the
     * non-custom case, yet it is still passed to every createService call.
     */
    private String fallbackUrl;
    boolean customServer;
    /**
     * Static, so the three routing flags are shared by all instances: an onReCall in one
     * MapProvider moves the matching requests of every instance to the mapProvider path, and
     * constructing any MapProvider sets all three back to false.
     */
    static boolean qupGeocodingEnabled;
    static boolean qupDirectionsEnabled;
    static boolean qupDistanceMatrixEnabled;
    /**
     * Holds every subscription this instance starts, including the repeat requests started from
     * onReCall, so clean() can cancel them together.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Leaves signingKey null, which sends every request through the unsigned branch; the accessKey
     * argument is stored as accessToken.
     */
    public MapProvider(boolean customServer, String baseUrl, String clientKey, String clientSecret, String accessKey, String fallbackUrl){
        this.customServer = customServer;
        this.baseUrl = baseUrl;
        this.clientKey = clientKey;
        this.clientSecret = clientSecret;
        this.accessToken = accessKey;
        if(!customServer)
            this.fallbackUrl = fallbackUrl;
        // Because the flags are static, this reset also affects instances that already exist, not
        // only the new one.
        qupGeocodingEnabled = false;
        qupDirectionsEnabled = false;
        qupDistanceMatrixEnabled = false;
    }

    /**
     * Stores signingKey in addition to the other settings; a non-null key makes each request
     * method sign a Google URL until the matching flag becomes true, while null behaves like the
     * first constructor.
     */
    public MapProvider(String signingKey,boolean customServer, String baseUrl, String clientKey, String clientSecret, String accessKey, String fallbackUrl){
        this.signingKey = signingKey;
        this.customServer = customServer;
        this.baseUrl = baseUrl;
        this.clientKey = clientKey;
        this.clientSecret = clientSecret;
        this.accessToken = accessKey;
        if(!customServer)
            this.fallbackUrl = fallbackUrl;
        qupGeocodingEnabled = false;
        qupDirectionsEnabled = false;
        qupDistanceMatrixEnabled = false;
    }

    public void geoCoding(final String latlng, final MapProviderCallBack callBack){
        try{
            // The last argument is the flag value at the time of this call; the QUpImpl is the
            // hook QUpCallBack can invoke as onReCall, which switches geocoding to the mapProvider
            // path and repeats the same request there.
            QUpCallBack<PlaceDetailResponse> qUpCallBack = new QUpCallBack<>(new QUpImpl() {
                @Override
                public void onReCall() {
                    // Set before the repeat request so that later geocoding calls, which read the
                    // flag when building their callback and choosing the path, go straight to
                    // mapProvider.
                    qupGeocodingEnabled = true;
                    // The repeat request gets a callback built with true and a QUpImpl whose
                    // onReCall is empty, so any onReCall from it issues no further request.
                    QUpCallBack<PlaceDetailResponse> qUpCallBack2 = new QUpCallBack<>(new QUpImpl() {
                        @Override
                        public void onReCall() {
                        }
                    },callBack, customServer, true);
                    disposables.add(
                            qupGeocode(latlng)
                                    .compose(apply())
                                    .subscribe(
                                            qUpCallBack2.onNext,
                                            qUpCallBack2.onError
                                    )
                    );
                }
            },callBack, customServer, qupGeocodingEnabled);

            Observable<PlaceDetailResponse> call;
            // Unsigned branch: the flag chooses both the createService configuration and the path,
            // so a switched request goes to geoCodingQupPath and an unswitched one to
            // googleGeoCodingPath.
            if(signingKey == null) {
                call = ServiceGenerator.createService(customServer, qupGeocodingEnabled,
                        baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                        .geocoding(qupGeocodingEnabled ? geoCodingQupPath : googleGeoCodingPath, latlng);
            }else {
                // A signed instance stops signing once the flag is set and sends the same
                // mapProvider request that onReCall would issue.
                if(qupGeocodingEnabled){
                    call = qupGeocode(latlng);
                }else {
                    UrlSigner urlSigner = new UrlSigner(signingKey);
                    // latlng is concatenated without encoding; for "12.9,77.6" the query becomes
                    // latlng=12.9,77.6&client= followed by clientId, and getQuery() hands exactly
                    // that text after the question mark to the signer.
                    String url = "https://maps.googleapis.com/maps/api/geocode/json?" +
                            "latlng=" + latlng +
                            "&client=" + clientId;
                    // The whole signed URL is the single argument; a MalformedURLException from
                    // new URL or any signing exception falls into the catch below.
                    call = ServiceGenerator.createService(customServer, qupGeocodingEnabled,
                            baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                            .geocoding(url + "&signature=" + urlSigner.signRequest(googleGeoCodingPath,new URL(url).getQuery()));
                }
            }

            // Subscribing starts the request; apply() runs it on a new thread and delivers onNext
            // or onError to qUpCallBack on the main thread.
            disposables.add(
                    call
                            .compose(apply())
                            .subscribe(
                                    qUpCallBack.onNext,
                                    qUpCallBack.onError
                            )
            );

        }catch (Exception e){
            // Exceptions thrown while building or subscribing the request are reported at once as
            // the fixed code "232" and never pass through qUpCallBack; errors emitted later by the
            // Observable go to qUpCallBack.onError instead.
            callBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * clear() disposes every tracked subscription, so responses still in flight are not delivered,
     * and it leaves the container usable for later requests.
     */
    public void clean(){
        disposables.clear();
    }

    /**
     * Shared by every request: subscribeOn(Schedulers.newThread()) gives each subscription a fresh
     * thread for the network work, and observeOn moves results and errors to the Android main
     * thread for the callbacks.
     */
    public static <T> ObservableTransformer<T, T> apply() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Always asks createService for the mapProvider configuration and uses geoCodingQupPath
     * regardless of the current flag; both onReCall and the signed branch rely on that.
     */
    final Observable<PlaceDetailResponse> qupGeocode(final String address) {
        return ServiceGenerator.createService(customServer, true,
                baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                .geocoding(geoCodingQupPath,address);
    }

    /**
     * Route with waypoints: destination[0] is the end point and every later element becomes a
     * waypoint, and isSensor is sent as the alternatives value. For {"A","B","C"} the waypoint
     * string is optimize:true|B|C; with one element it stays empty.
     */
    public void direction(String origin, String[] destination, boolean isSensor, final MapProviderCallBack callBack) {
        try{
            // An empty destination array throws ArrayIndexOutOfBoundsException when destination[0]
            // is read below, and a null array fails on length here; both end in the catch with
            // onFailure("232").
            StringBuilder sb = new StringBuilder();
            if(destination.length > 1){
                for (int i = 1; i < destination.length; i++) {
                    // The optimize prefix goes only before the first waypoint, and a bar separates
                    // waypoints but never follows the last one.
                    if(i == 1) sb.append("optimize:true|");
                    sb.append(destination[i]);
                    if (i != destination.length-1) sb.append("|");
                }
            }

            QUpCallBack<DirectionResponse> qUpCallBack = new QUpCallBack<>(new QUpImpl() {
                @Override
                public void onReCall() {
                    // Both direction overloads share qupDirectionsEnabled, so this also moves
                    // later single-destination requests to the mapProvider path.
                    qupDirectionsEnabled = true;
                    QUpCallBack<DirectionResponse> qUpCallBack2 = new QUpCallBack<>(new QUpImpl() {
                        @Override
                        public void onReCall() {
                        }
                    },callBack, customServer, true);
                    disposables.add(
                            qupDirections(origin, destination[0],sb.toString(),isSensor)
                                    .compose(apply())
                                    .subscribe(
                                            qUpCallBack2.onNext,
                                            qUpCallBack2.onError
                                    )
                    );
                }
            },callBack, customServer, qupDirectionsEnabled);

            Observable<DirectionResponse> call;
            // The unsigned branch passes the waypoint string even when it is empty.
            if(signingKey == null) {
                call =  ServiceGenerator.createService(customServer, qupDirectionsEnabled,
                        baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                        .direction(qupDirectionsEnabled ? directionsQupPath : googleDirectionsPath,
                                origin, destination[0], isSensor, sb.toString());
            }else {
                if(qupDirectionsEnabled){
                    call = qupDirections(origin, destination[0],sb.toString(),isSensor);
                }else {
                    UrlSigner urlSigner = new UrlSigner(signingKey);
                    // The signed Google URL carries origin, destination, alternatives, the
                    // waypoint string when there is one, and client.
                    String url = "https://maps.googleapis.com/maps/api/directions/json?" +
                            "origin=" + origin +
                            "&destination=" + destination[0] +
                            "&alternatives=" + isSensor +
                            (sb.length() > 0 ? "&waypoints=" + sb : "") +
                            "&client=" + clientId;
                    // The signature is computed over the query including waypoints, so the query
                    // must be read from the finished url before signing.
                    call = ServiceGenerator.createService(customServer, qupDirectionsEnabled,
                            baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                            .direction(url + "&signature=" + urlSigner.signRequest(googleDirectionsPath,new URL(url).getQuery()));
                }
            }
            disposables.add(
                    call
                        .compose(apply())
                        .subscribe(
                                qUpCallBack.onNext,
                                qUpCallBack.onError
                        )
            );

        }catch (Exception e){
            callBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Parameter order differs between this helper and the service call: waypoints come before
     * alternatives here, and the service takes alternatives before waypoints.
     */
    final Observable<DirectionResponse> qupDirections(String origin, String destination, String waypoints, boolean alternatives) {
        return ServiceGenerator.createService(customServer, true,
                baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                .direction(directionsQupPath,origin,destination,alternatives,waypoints);
    }

    /**
     * Single-destination variant: no waypoint string is built, and both the service call and the
     * signed URL carry only origin, destination and alternatives.
     */
    public void direction(String origin, String destination, boolean isSensor, final MapProviderCallBack callBack){
        try{

            QUpCallBack<DirectionResponse> qUpCallBack = new QUpCallBack<>(new QUpImpl() {
                @Override
                public void onReCall() {
                    qupDirectionsEnabled = true;
                    QUpCallBack<DirectionResponse> qUpCallBack2 = new QUpCallBack<>(new QUpImpl() {
                        @Override
                        public void onReCall() {
                        }
                    },callBack, customServer, true);
                    disposables.add(
                            qupDirection(origin, destination, isSensor)
                                    .compose(apply())
                                    .subscribe(
                                            qUpCallBack2.onNext,
                                            qUpCallBack2.onError
                                    )
                    );
                }
            },callBack, customServer, qupDirectionsEnabled);

            Observable<DirectionResponse> call;
            if(signingKey == null) {
                call =  ServiceGenerator.createService(customServer, qupDirectionsEnabled,
                        baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                        .direction(qupDirectionsEnabled ? directionsQupPath : googleDirectionsPath,
                                origin, destination, isSensor);
            }else {
                if(qupDirectionsEnabled){
                    call = qupDirection(origin, destination, isSensor);
                }else {
                    UrlSigner urlSigner = new UrlSigner(signingKey);
                    // Without waypoints, the signed query is just origin, destination,
                    // alternatives and client, in that order.
                    String url = "https://maps.googleapis.com/maps/api/directions/json?" +
                            "origin=" + origin +
                            "&destination=" + destination +
                            "&alternatives=" + isSensor +
                            "&client=" + clientId;
                    call = ServiceGenerator.createService(customServer, qupDirectionsEnabled,
                            baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                            .direction(url + "&signature=" + urlSigner.signRequest(googleDirectionsPath,new URL(url).getQuery()));
                }
            }
            disposables.add(
                    call
                            .compose(apply())
                            .subscribe(
                                    qUpCallBack.onNext,
                                    qUpCallBack.onError
                            )
            );

        }catch (Exception e){
            callBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Mapprovider counterpart of the single-destination call, always using the mapProvider
     * configuration and directionsQupPath.
     */
    private Observable<DirectionResponse> qupDirection(String origin, String destination, boolean alternatives){
        return ServiceGenerator.createService(customServer, true,
                baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                .direction(directionsQupPath, origin,destination, alternatives);
    }

    /**
     * Distance-matrix request; origins and destinations are sent exactly as given, with no joining
     * or encoding here.
     */
    public void distancematrix(String origins, String destinations, final MapProviderCallBack callBack){
        try{
            // onReCall sets the same qupDistanceMatrixEnabled flag that roundtrip reads, so a
            // switch in either method moves both.
            QUpCallBack<DistanceMatrixResponse> qUpCallBack = new QUpCallBack<>(new QUpImpl() {
                @Override
                public void onReCall() {
                    qupDistanceMatrixEnabled = true;
                    QUpCallBack<DistanceMatrixResponse> qUpCallBack2 = new QUpCallBack<>(new QUpImpl() {
                        @Override
                        public void onReCall() {
                        }
                    },callBack, customServer, true);
                    disposables.add(
                            qupDistanceMatrix(distanceMatrixQupPath, origins, destinations)
                                    .compose(apply())
                                    .subscribe(
                                            qUpCallBack2.onNext,
                                            qUpCallBack2.onError
                                    )
                    );
                }
            },callBack, customServer, qupDistanceMatrixEnabled);

            Observable<DistanceMatrixResponse> call;
            // As in the other methods, the flag chooses both the service configuration and whether
            // the mapProvider or the Google path is used.
            if(signingKey == null) {
                call = ServiceGenerator.createService(customServer, qupDistanceMatrixEnabled,
                        baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                        .distancematrix(qupDistanceMatrixEnabled ? distanceMatrixQupPath : googleDistanceMatrixPath, origins, destinations);
            }else {
                if(qupDistanceMatrixEnabled){
                    call = qupDistanceMatrix(distanceMatrixQupPath, origins, destinations);
                }else {
                    // Signed query: origins, destinations and client in that order, signed against
                    // googleDistanceMatrixPath.
                    UrlSigner urlSigner = new UrlSigner(signingKey);
                    String url = "https://maps.googleapis.com/maps/api/distancematrix/json?" +
                            "origins=" + origins +
                            "&destinations=" + destinations +
                            "&client=" + clientId;
                    call = ServiceGenerator.createService(customServer, qupDistanceMatrixEnabled,
                            baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                            .distancematrix(url + "&signature=" + urlSigner.signRequest(googleDistanceMatrixPath,new URL(url).getQuery()));
                }
            }
            disposables.add(call
                    .compose(apply())
                    .subscribe(
                            qUpCallBack.onNext,
                            qUpCallBack.onError
                    )
            );
        }catch (Exception e){
            // Synchronous exceptions, including a malformed URL or a signing failure, are reported
            // as the fixed code "232".
            callBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Performs exactly the same steps, paths, flag and response type as distancematrix, so any
     * round-trip behaviour depends only on the origins and destinations the caller passes.
     */
    public void roundtrip(String origins, String destinations, final MapProviderCallBack callBack){
        try{
            QUpCallBack<DistanceMatrixResponse> qUpCallBack = new QUpCallBack<>(new QUpImpl() {
                @Override
                public void onReCall() {
                    qupDistanceMatrixEnabled = true;
                    QUpCallBack<DistanceMatrixResponse> qUpCallBack2 = new QUpCallBack<>(new QUpImpl() {
                        @Override
                        public void onReCall() {
                        }
                    },callBack, customServer, true);
                    disposables.add(
                            qupDistanceMatrix(distanceMatrixQupPath, origins, destinations)
                                    .compose(apply())
                                    .subscribe(
                                            qUpCallBack2.onNext,
                                            qUpCallBack2.onError
                                    )
                    );
                }
            },callBack, customServer, qupDistanceMatrixEnabled);

            Observable<DistanceMatrixResponse> call;
            if(signingKey == null) {
                call = ServiceGenerator.createService(customServer, qupDistanceMatrixEnabled,
                        baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                        .distancematrix(qupDistanceMatrixEnabled ? distanceMatrixQupPath : googleDistanceMatrixPath, origins, destinations);
            }else {
                if(qupDistanceMatrixEnabled){
                    call = qupDistanceMatrix(distanceMatrixQupPath, origins, destinations);
                }else {
                    UrlSigner urlSigner = new UrlSigner(signingKey);
                    String url = "https://maps.googleapis.com/maps/api/distancematrix/json?" +
                            "origins=" + origins +
                            "&destinations=" + destinations +
                            "&client=" + clientId;
                    call = ServiceGenerator.createService(customServer, qupDistanceMatrixEnabled,
                            baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                            .distancematrix(url + "&signature=" + urlSigner.signRequest(googleDistanceMatrixPath,new URL(url).getQuery()));
                }
            }
            disposables.add(call
                    .compose(apply())
                    .subscribe(
                            qUpCallBack.onNext,
                            qUpCallBack.onError
                    )
            );
        }catch (Exception e){
            callBack.onFailure("232");
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other mapProvider helpers it takes the path as an argument; both callers pass
     * distanceMatrixQupPath, and it always requests the mapProvider configuration.
     */
    private Observable<DistanceMatrixResponse> qupDistanceMatrix(String path,String origins, String destinations){
        return ServiceGenerator.createService(customServer, true,
                baseUrl, clientKey, clientSecret, accessToken, fallbackUrl)
                .distancematrix(path, origins, destinations);
    }
}
