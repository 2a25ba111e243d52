package com.britebex.network;

import com.britebex.json.ReaderArrayRequest;
import com.britebex.models.BritebexTransaction;

import java.util.List;
import java.util.Map;

public class RSApiRequest extends ReaderArrayRequest<BritebexTransaction> implements BritebexRequest {

    public static final String ROOT = "rsapi/";
    private Map<String, String> params;

    /**
     * Results are parsed as an array of BritebexTransaction. Adds response_format to the caller's
     * map, so it must be non-null and modifiable.
     */
    public RSApiRequest(BritebexRequest.Server server, BritebexResponseHandler<List<BritebexTransaction>> listener, Map<String, String> params) {
        super(Method.POST, getUrl(server), BritebexTransaction.class, null, listener, listener);
        this.params = params;

        this.params.put("response_format", "json");
        setRetryPolicy(RETRY_POLICY);
    }

    public static String getUrl(BritebexRequest.Server server) {
        return "https://" + server.toString() + "/api/rsapi/3.8";
    }

    @Override
    public Map<String, String> getParams() {
        return params == null ? null : params;
    }
}
