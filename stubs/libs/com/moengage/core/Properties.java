/* Stand-in for MoEngage's com.moengage.core.Properties (the SDK is served by no registry here). */
package com.moengage.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of one analytics event, kept in the order they were added.
 */
public class Properties {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    /**
     * Adds one attribute (text, number, boolean, date or null) and returns this for chaining.
     */
    public Properties a(String key, Object value) {
        attributes.put(key, value);
        return this;
    }

    /**
     * The attributes added so far.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
