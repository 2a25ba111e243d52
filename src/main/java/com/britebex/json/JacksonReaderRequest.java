/*
 * Volley request that parses the response body into a tree with one shared Jackson mapper, builds
 * a fresh model of the given class and lets the model read that tree. A body whose "error" flag is
 * true also yields a BritebexError, and the model and error are wrapped together in a
 * BritebexResponse for the listener. Any other failure while parsing becomes a Volley ParseError
 * instead.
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
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class JacksonReaderRequest<T extends JacksonReader> extends Request<BritebexResponse<T>> {

    private final Map<String, String> extraHeaders;
    private final Class<T> modelClass;
    private final Response.Listener<BritebexResponse<T>> listener;

    /**
     * Shared by every request of this class and by ReaderArrayRequest.getMapper;
     * BritebexTransaction also uses it to write nested values as text.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getMapper() {
        return mapper;
    }

    public static JsonFactory getJsonFactory() {
        return mapper.getFactory();
    }

    public JacksonReaderRequest(int method, String url, Class<T> modelClass, Map<String, String> extraHeaders, Response.Listener<BritebexResponse<T>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.modelClass = modelClass;
        this.extraHeaders = extraHeaders;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null map replaces Volley's default headers entirely rather than adding to them.
        return (extraHeaders != null) ? extraHeaders : super.getHeaders();
    }

    @Override
    protected void deliverResponse(BritebexResponse<T> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<BritebexResponse<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            JsonNode node = getMapper().readTree(response.data);
            // Only a non-null "error" field that reads as true builds an error; "error": false or
            // a missing field leaves error null.
            BritebexError error = node.hasNonNull("error") && node.get("error").asBoolean() ? BritebexError.fromJson(node) : null;
            T model;
            try {
                // modelClass needs a no-argument constructor that newInstance can reach, or this
                // throws.
                model = modelClass.newInstance();
                model.read(node);
            } catch (Exception ex) {
                // A model that fails to read is tolerated only when the body already reported an
                // error, giving a response with a null model and the error; otherwise the
                // exception goes to the outer catch and becomes a ParseError.
                if (error == null) {
                    throw ex;
                }
                model = null;
            }
            return Response.success(new BritebexResponse(model, error), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(new ParseError(ex));
        }
    }

}
