/*
 * Turns a remote-config string into a list of strings. The value is read fresh from
 * RazrApplication.mFirebaseRemoteConfig on each call, and callers reach this through one lazily
 * made instance.
 */
package com.belbera.utils;

import com.belbera.RazrApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads values from the app's remote config (RazrApplication.mFirebaseRemoteConfig).
 */
public class RemoteConfigUtil {

    private static RemoteConfigUtil instance;

    /**
     * Created on the first call and reused after that; the class holds no other state.
     */
    public static RemoteConfigUtil getInstance() {
        if (instance == null)
            instance = new RemoteConfigUtil();

        return instance;
    }

    /**
     * A list value, written either as a JSON list (["a","b"]) or as text separated by commas.
     * An empty or missing value gives an empty list.
     */
    public List<String> getList(String key) {
        String value = RazrApplication.mFirebaseRemoteConfig.getString(key);
        List<String> list = new ArrayList<>();
        if (value == null || value.trim().isEmpty())
            return list;
        try {
            // Any value that parses but is not a JSON array, such as a bare word, also goes to the
            // comma split below.
            JsonElement element = JsonParser.parseString(value);
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    // Only strings, numbers and booleans are kept, as text. Nested lists, objects
                    // and JSON nulls are skipped, so ["a",1,null] gives a and 1.
                    if (item.isJsonPrimitive())
                        list.add(item.getAsString());
                }
                return list;
            }
        } catch (JsonParseException e) {
            // not JSON: read as text separated by commas below
        }
        // Pieces are trimmed and empty ones dropped: "a, b,,c " gives a, b and c.
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty())
                list.add(item.trim());
        }
        return list;
    }
}
