/*
 * Helpers that fill and check form-parameter maps: account credentials, required-field checks, and
 * optional values that are added only when present.
 */
package com.britebex.network;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.britebex.Britebex;

import java.util.Map;

public class RequestUtils {

    public static void apply(Map<String, String> params, Britebex britebex) {
        params.put("account_id", britebex.getAccountId());
        params.put("api_accesskey", britebex.getApiKey());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike; the message names the field, for example "The
     * card_tracks field is required".
     */
    public static void notNullOrEmpty(String field, String value) throws VolleyError {
        if (TextUtils.isEmpty(value)) {
            throw new VolleyError("The " + field + " field is required");
        }
    }

    /**
     * A null map is a no-op, and null or empty values add no key.
     */
    public static void optional(Map<String, String> params, String key, String value) {

        if (params == null) {
            return;
        }

        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    public static void optional(Map<String, String> params, String key,
                                Number value) {

        if (params == null) {
            return;
        }

        if (value != null) {
            // Example: 5 becomes "5", 12.5 becomes "12.5".
            params.put(key, String.valueOf(value));
        }
    }
}
