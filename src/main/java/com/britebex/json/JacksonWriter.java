/*
 * Lets a model stream its own fields to a Jackson JSON generator.
 */
package com.britebex.json;

import com.fasterxml.jackson.core.JsonGenerator;

public interface JacksonWriter {

    public void write(JsonGenerator gen);

}
