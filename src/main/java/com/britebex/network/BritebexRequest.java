package com.britebex.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import java.util.Locale;

/**
 * Common ground of the gateway's request classes.
 */
public interface BritebexRequest {

    /**
     * Payments are not idempotent, so a request is sent once and given time to be processed.
     */
    public static final RetryPolicy RETRY_POLICY = new DefaultRetryPolicy(30000, 0, 1f);

    /**
     * The gateway's hosts. The system property britebex.server.&lt;name&gt; (e.g.
     * britebex.server.certification=host:port) points a server at another host.
     */
    public enum Server {
        PRODUCTION("api.britebex.com"),
        CERTIFICATION("cert.britebex.com");

        private final String host;

        Server(String host) {
            this.host = host;
        }

        @Override
        public String toString() {
            return System.getProperty("britebex.server." + name().toLowerCase(Locale.US), host);
        }
    }
}
