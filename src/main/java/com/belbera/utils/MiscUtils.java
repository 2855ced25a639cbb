/*
 * Holds a shared Gson that reads and writes Date fields through UTCDateTypeAdapter; getGson
 * returns a plain Gson instead when the public field has been set to null.
 */
package com.belbera.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class MiscUtils {


    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new UTCDateTypeAdapter("yyyy-MM-dd HH:mm:ss"))
            .create();

    public static Gson getGson() {

        if (gson == null) {

            gson = new Gson();
        }

        return gson;
    }

}
