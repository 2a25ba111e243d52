package com.britebex.network;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Writes its fields into the parameters of a request.
 */
public interface Mappable {

    public void apply(Map<String, String> map) throws VolleyError;

}
