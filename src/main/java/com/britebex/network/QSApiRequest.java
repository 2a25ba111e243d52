/*
 * Builds POST requests to the QS API endpoint. The JSON reply is parsed into the caller's
 * JacksonReader type and delivered to a BritebexResponseHandler that serves as both success and
 * error listener. Callers first fill a parameter map with setupPost and then pass it to the
 * constructor. The constructor adds response_format=json and the shared retry policy, and Volley
 * reads the map back through getParams.
 */
package com.britebex.network;

import android.util.Log;

import com.android.volley.VolleyError;
import com.britebex.json.JacksonReader;
import com.britebex.json.JacksonReaderRequest;
import com.britebex.models.Tender;

import java.util.HashMap;
import java.util.Map;

public class QSApiRequest<T extends JacksonReader> extends JacksonReaderRequest<T> implements BritebexRequest {

    public static final String ROOT = "qsapi/";

    // QS params
    public static final String TYPE = "transaction_type";
    public static final String TOKEN = "token_id";
    public static final String AMOUNT = "transaction_amount";
    public static final String REISSUE = "reissue";
    public static final String ID = "transaction_id";
    public static final String AUTH_CODE = "authorization_code";

    // QS transaction types
    public static final String TYPE_SALE = "SALE";
    public static final String TYPE_AUTHORIZATION = "AUTHORIZATION";
    public static final String TYPE_CAPTURE = "CAPTURE";
    public static final String TYPE_FORCE = "FORCE";
    public static final String TYPE_REFUND = "REFUND";
    public static final String TYPE_CREDIT = "CREDIT";
    public static final String TYPE_SETTLE = "SETTLE-BATCH";
    public static final String TYPE_STORE = "STORE";

    private Map<String, String> params;

    public QSApiRequest(BritebexRequest.Server server, Class<T> clazz, BritebexResponseHandler<T> handler, Map<String, String> params) {
        super(Method.POST, getUrl(server), clazz, null, handler, handler);
        this.params = params;

        // The caller's map is changed in place, so it must be non-null and modifiable.
        this.params.put("response_format", "json");
        setRetryPolicy(RETRY_POLICY);
    }

    public static void setupPost(Map<String, String> params, Tender tender, Double amount, String token, HashMap<String, String> extras) throws VolleyError {

        // Stays transaction_id unless there is no tender, in which case the token is sent under
        // token_id instead.
        String idKey = ID;

        if (tender != null) {
            // The tender writes its own payment fields; a token given alongside it goes under
            // transaction_id.
            tender.apply(params);
        } else {
            if (token == null) {
                throw new VolleyError("A Token is required if not submitting a payment method");
            } else {
                // With no tender, the token is sent under token_id together with reissue=true.
                idKey = TOKEN;
                params.put(REISSUE, "true");
            }
        }

        // Put amount
        params.put(AMOUNT, String.valueOf(amount == null ? 0d : amount));

        // The amount has just been written, with null as "0.0" and 12.5 as "12.5"; the id key is
        // added only when a token was given.
        if (token != null) {
            params.put(idKey, token);
        }

        // Put additional items
        if (extras != null) {
            // Extras are added last, so they overwrite any key written above, including the amount
            // or the id.
            params.putAll(extras);
        }
    }

    public static String getUrl(BritebexRequest.Server server) {
        String url = "https://" + server.toString() + "/api/qsapi/3.8";
        Log.d("QSApiRequest", url);
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        return params == null ? null : params;
    }
}
