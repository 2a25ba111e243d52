/*
 * Builds POST requests to the TS API endpoint. Its action constants reserve a transaction id or
 * query a transaction's status. The JSON reply is parsed into the caller's JacksonReader type and
 * passed to a handler that serves as both success and error listener.
 */
package com.britebex.network;

import com.britebex.json.JacksonReader;
import com.britebex.json.JacksonReaderRequest;

import java.util.Map;

public class TSApiRequest<T extends JacksonReader> extends JacksonReaderRequest<T> implements BritebexRequest {

    public static final String ROOT = "tsapi/";

    // TS params
    public static final String ACTION = "action";
    public static final String ID = "transaction_id";

    // TS actions
    public static final String ACTION_RESERVE = "GET_TRANSACTION_ID";
    public static final String ACTION_STATUS = "GET_TRANSACTION_STATUS";

    private Map<String, String> params;

    public TSApiRequest(BritebexRequest.Server server, Class<T> clazz, BritebexResponseHandler<T> handler, Map<String, String> params) {
        super(Method.POST, getUrl(server), clazz, null, handler, handler);
        this.params = params;

        // Adds response_format=json to the caller's map in place, so the map must be non-null and
        // modifiable.
        this.params.put("response_format", "json");
        setRetryPolicy(RETRY_POLICY);
    }

    public static String getUrl(BritebexRequest.Server server) {
        return "https://" + server.toString() + "/api/tsapi/3.8";
    }

    @Override
    public Map<String, String> getParams() {
        return params == null ? null : params;
    }
}
