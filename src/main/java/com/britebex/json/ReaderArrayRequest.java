/*
 * Volley request for a list of models read from the "transactions" array of a JSON body. Before
 * any JSON parsing, a "QS-response-code" header is checked; a code other than 100 turns the raw
 * body text into a BritebexError and skips JSON entirely. Otherwise each array element gets a new
 * model instance, and elements whose model fails to read are dropped without notice, so the list
 * can be shorter than the array.
 */
package com.britebex.json;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.britebex.models.BritebexError;
import com.britebex.network.BritebexResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReaderArrayRequest<T extends JacksonReader> extends Request<BritebexResponse<List<T>>> {

    private final Map<String, String> extraHeaders;
    private final Class<T> modelClass;
    private final Response.Listener<BritebexResponse<List<T>>> listener;

    private static final ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getMapper() {
        // Returns the mapper held by JacksonReaderRequest, so both request types parse with one
        // instance.
        return JacksonReaderRequest.getMapper();
    }

    public ReaderArrayRequest(int method, String url, Class<T> modelClass, Map<String, String> extraHeaders, Response.Listener<BritebexResponse<List<T>>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.modelClass = modelClass;
        this.extraHeaders = extraHeaders;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (extraHeaders != null) ? extraHeaders : super.getHeaders();
    }

    @Override
    protected void deliverResponse(BritebexResponse<List<T>> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<BritebexResponse<List<T>>> parseNetworkResponse(NetworkResponse response) {
        try {
            String qsResponse = response.headers.get("QS-response-code");
            // A missing header makes qsResponse null and a malformed one fails to parse; both
            // exceptions are swallowed, leaving the default 100, so parsing goes ahead. Only the
            // first space-separated token counts: "100 OK" gives 100, "401 Unauthorized" gives
            // 401.
            int responseCode = 100;
            try {
                responseCode = Integer.parseInt(qsResponse.split(" ")[0]);
            } catch (Exception ignored) {}
            if (responseCode != 100) {
                // The error message is the whole body decoded with the platform default charset,
                // not parsed as JSON.
                BritebexError error = new BritebexError(responseCode, new String(response.data));
                return Response.success(new BritebexResponse(null, error), HttpHeaderParser.parseCacheHeaders(response));
            }
            JsonNode node = getMapper().readTree(response.data);
            // path returns a missing node rather than null when "transactions" is absent; its size
            // is 0 and iterating it yields nothing, so the result is an empty list with a null
            // error.
            ArrayList<T> list = new ArrayList<T>(node.path("transactions").size());
            for (JsonNode n : node.path("transactions")) {
                try {
                    T model = modelClass.newInstance();
                    model.read(n);
                    list.add(model);
                } catch (Exception ignored) {
                }
            }
            return Response.success(new BritebexResponse(list, null), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(new ParseError(ex));
        }
    }

}
