/*
 * Transaction read from one JSON object: common fields go to an embedded BritebexTransactionInfo,
 * tender_type picks a card or ACH tender parsed from the same flat object, and every top-level
 * field is also kept as text in extras.
 */
package com.britebex.models;

import com.britebex.json.JacksonReader;
import com.britebex.json.JacksonReaderRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BritebexTransaction implements JacksonReader {

    private String type;
    private BritebexTransactionInfo info = new BritebexTransactionInfo();
    private Tender tender;
    private HashMap<String, String> extras;

    public String getToken() {
        return info.getToken();
    }

    public double getTotal() {
        return info.getTotal();
    }

    public boolean getApproved() {
        return info.getApproved();
    }

    public BritebexTransactionInfo getInfo() {
        return info;
    }

    public String getType() {
        return type;
    }

    public Tender getTender() {
        return tender;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    @Override
    public void read(JsonNode node) {
        type = node.path("transaction_type").asText();
        info.read(node);
        // Any other or missing tender_type leaves tender as it was, which is null on a new
        // instance.
        if ("CARD".equals(node.path("tender_type").asText())) {
            tender = BritebexCard.fromJson(node);
        } else if ("ACH".equals(node.path("tender_type").asText())) {
            tender = BritebexACH.fromJson(node);
        }
        try {
            // Scalars are kept as their text; nested values are kept as JSON text.
            extras = new HashMap<>();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                JsonNode value = field.getValue();
                // Example: {"amount": 5, "meta": {"a": 1}} stores "5" and the JSON text {"a":1}; a
                // JSON null stores a null value.
                extras.put(field.getKey(), value.isNull() ? null : value.isContainerNode()
                        ? JacksonReaderRequest.getMapper().writeValueAsString(value) : value.asText());
            }
        } catch (JsonProcessingException e) {
            // Rethrown unchecked because read declares no checked exceptions; the request classes
            // turn it into a ParseError.
            throw new IllegalArgumentException(e);
        }
    }
}
