/*
 * Lets a model fill its own fields from a parsed JSON tree.
 */
package com.britebex.json;

import com.fasterxml.jackson.databind.JsonNode;

public interface JacksonReader {

    public void read(JsonNode node);

}
