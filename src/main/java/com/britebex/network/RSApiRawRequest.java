package com.britebex.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.britebex.models.BritebexError;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * Class to perform an RSapi request which returns the raw server result as a string.
 */
public class RSApiRawRequest extends Request<BritebexResponse<String>> implements BritebexRequest {

    public static final String ROOT = "rsapi/";
    private static final ObjectMapper mapper = new ObjectMapper();

    private final Map<String, String> params;

    private final Response.Listener<BritebexResponse<String>> listener;

    /**
     * Creates a new RSApi request
     *
     * @param server   the server
     * @param listener the response listener
     * @param params   the parameters
     */
    public RSApiRawRequest(Server server, BritebexResponseHandler<String> listener, Map<String, String> params) {
        super(Method.POST, getUrl(server), listener);
        this.params = params;
        this.listener = listener;
        setRetryPolicy(BritebexRequest.RETRY_POLICY);
    }

    /**
     * Gets the url for the server
     *
     * @param server server to get it for
     * @return url to use
     */
    public static String getUrl(BritebexRequest.Server server) {
        return "https://" + server.toString() + "/api/rsapi/3.8";
    }

    @Override
    public Map<String, String> getParams() {
        return params == null ? null : params;
    }

    @Override
    protected void deliverResponse(BritebexResponse<String> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<BritebexResponse<String>> parseNetworkResponse(NetworkResponse response) {

        Response<BritebexResponse<String>> r;

        String qsResponse = response.headers.get("QS-response-code");
        // A missing or unparsable header stays at 100 and counts as success; a null header makes
        // split() throw, which the catch absorbs.
        int code = 100;
        try {
            // Only the first space-separated token is the numeric code.
            code = Integer.parseInt(qsResponse.split(" ")[0]);
        } catch (Exception e) {
        }

        if (code != 100) {
            // Bytes are decoded with the platform default charset.
            BritebexError error = new BritebexError(code, new String(response.data));
            r = Response.success(new BritebexResponse<>(null, error), HttpHeaderParser.parseCacheHeaders(response));
        } else {
            r = Response.success(new BritebexResponse<>(new String(response.data), null), HttpHeaderParser.parseCacheHeaders(response));
        }

        return r;
    }
}
