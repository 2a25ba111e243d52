/*
 * Error code and message reported by the service, built either from a response's "error_code" and
 * "error_msg" fields or from a status code and a raw body.
 */
package com.britebex.models;

import com.fasterxml.jackson.databind.JsonNode;

public class BritebexError {
    private int code;
    private String message;

    public static BritebexError fromJson(JsonNode node) {
        BritebexError error = new BritebexError();
        try {
            // A missing error_code makes get return null and throws; the catch then leaves code 0
            // and message null.
            error.code = node.get("error_code").asInt();
            error.message = node.get("error_msg").asText();
        } catch (Exception ignored) {}
        return error;
    }

    public BritebexError() {}

    public BritebexError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
