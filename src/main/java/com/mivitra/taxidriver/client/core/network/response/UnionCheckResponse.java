/*
 * Holds a result code and a single boolean read from the "response" key.
 */
package com.mivitra.taxidriver.client.core.network.response;

public class UnionCheckResponse extends AbstractResponse {

    private boolean response;

    public boolean isResponse() {
        return response;
    }
}
