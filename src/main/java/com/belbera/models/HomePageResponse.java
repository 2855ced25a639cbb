/*
 * Gson model whose camelCase fields are mapped from snake_case keys through SerializedName; the
 * other fields map by their own names.
 */
package com.belbera.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Generic response with camelCase fields mapped from the server's snake_case keys; data holds the
 * upcoming lives.
 */
public class HomePageResponse {
    /**
     * Without this annotation, Gson would look for a key named statusCode and leave this field
     * unset.
     */
    @SerializedName("status_code")
    public int statusCode;
    public boolean error;
    @SerializedName("error_messages")
    public List<String> errorMessages;
    public String message;
    public Data data;

    public static class Data {
        public List<BucketInnerContent> list;
    }
}
