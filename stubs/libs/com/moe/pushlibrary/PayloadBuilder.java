/* Stand-in for MoEngage's com.moe.pushlibrary.PayloadBuilder (the SDK is served by no registry here). */
package com.moe.pushlibrary;

import com.moengage.core.Properties;

/**
 * Builds the attributes of one event from text values.
 */
public class PayloadBuilder {

    private final Properties properties = new Properties();

    /**
     * Adds one attribute and returns this for chaining.
     */
    public PayloadBuilder b(String key, String value) {
        properties.a(key, value);
        return this;
    }

    /**
     * The attributes added so far, ready to send with an event.
     */
    public Properties a() {
        return properties;
    }
}
