/*
 * Retrofit interface with four POST endpoints; each sends a map as the JSON request body and emits
 * the parsed reply through an RxJava Observable.
 */
package com.mivitra.taxidriver.client.core.network;

import com.mivitra.taxidriver.client.core.network.response.FleetResponse;
import com.mivitra.taxidriver.client.core.network.response.ResetPasswordResponse;
import com.mivitra.taxidriver.client.core.network.response.UnionCheckResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface QUpWebServiceApi {

    @POST("/api/checkUnionpayCard")
    Observable<UnionCheckResponse> checkUnion(@Body Map<String, Object> param);

    @POST("/api/v2/resetPassword")
    Observable<ResetPasswordResponse> resetPassword(@Body Map<String, Object> param);

    /**
     * Both fleet endpoints parse into FleetResponse, whose nested flags are filled only when its
     * custom deserializer is registered with the converter.
     */
    @POST("/api/fleet/info")
    Observable<FleetResponse> checkFleetCode(@Body Map<String, Object> param);

    @POST("/api/fleet/getInfo")
    Observable<FleetResponse> verifyFleetCode(@Body Map<String, Object> param);
}
