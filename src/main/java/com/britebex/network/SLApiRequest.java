/*
 * Builds POST requests to the SL API endpoint, whose action constants cover setting up, reading,
 * editing and cancelling a schedule. The reply is parsed into a RecurringTransaction and delivered
 * to one BritebexResponseHandler acting as both success and error listener. The caller supplies
 * the parameter map, and the constructor adds response_format=json, logs the keys and applies the
 * shared retry policy.
 */
package com.britebex.network;

import android.util.Log;

import com.britebex.json.JacksonReaderRequest;
import com.britebex.models.RecurringTransaction;

import java.util.Map;

public class SLApiRequest extends JacksonReaderRequest<RecurringTransaction> implements BritebexRequest {

    public static final String ROOT = "slapi/";

    // SL params
    public static final String ACTION = "action";

    // SL actions
    public static final String ACTION_SETUP = "SETUP";
    public static final String ACTION_DETAILS = "GET_DETAILS";
    public static final String ACTION_EDIT = "EDIT";
    public static final String ACTION_CANCEL = "CANCEL";

    private Map<String, String> params;

    public SLApiRequest(BritebexRequest.Server server, BritebexResponseHandler<RecurringTransaction> listener, Map<String, String> params) {
        super(Method.POST, getUrl(server), RecurringTransaction.class, null, listener, listener);
        this.params = params;

        // Mutates the caller's map, so it must be non-null and modifiable; because logging
        // follows, response_format appears in the logged keys.
        this.params.put("response_format", "json");
        // Only the parameter names are logged, the values include the API access key
        Log.d("Britebex", this.params.keySet().toString());
        setRetryPolicy(RETRY_POLICY);
    }

    public static String getUrl(BritebexRequest.Server server) {
        return "https://" + server.toString() + "/api/slapi/3.8";
    }

    @Override
    public Map<String, String> getParams() {
        return params == null ? null : params;
    }
}
