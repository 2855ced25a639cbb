/*
 * Performs one HTTP exchange with HttpURLConnection and parses the body into a JSONObject.
 * makeHttpRequest encodes the parameters with encode and builds the target URL. It repeats the
 * attempt only after a connection or I/O failure, and read turns the answer stream into UTF-8
 * text.
 */
package com.belbera.utils;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends a form request and reads the answer as a JSON object. Blocks, so it runs off the main
 * thread.
 */
public class JSONParser {

    private static final String TAG = "JSONParser";
    /**
     * In milliseconds, used both for the connect wait and for each read wait.
     */
    private static final int TIME_OUT = 30000;

    /**
     * POST sends params form-encoded in the body; any other method sends them in the query.
     * A failed connection is tried again until attempts are used up (at least one). Returns null
     * when no answer came or it is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params, int attempts) {
        // Compared ignoring case; any other method, "PUT" included, goes out as GET with the
        // parameters in the query.
        boolean post = "POST".equalsIgnoreCase(method);
        String form = encode(params);
        // Joins with & when the URL already has a query: "/list?page=1" with form "q=a" becomes
        // "/list?page=1&q=a".
        String target = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
        // Zero or negative attempts still make one try; only an IOException moves on to the next
        // attempt.
        for (int attempt = 0; attempt < Math.max(1, attempts); attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setConnectTimeout(TIME_OUT);
                connection.setReadTimeout(TIME_OUT);
                connection.setRequestMethod(post ? "POST" : "GET");
                if (post) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                // A status of 400 or more reads the error body, so a JSON error answer is still
                // returned as an object.
                InputStream in = connection.getResponseCode() >= 400
                        ? connection.getErrorStream() : connection.getInputStream();
                // The error stream is null when the server sent no body, and then the method
                // returns null without retrying.
                if (in == null)
                    return null;
                return new JSONObject(read(in));
            } catch (IOException e) {
                Log.e(TAG, "request to " + url + " failed", e);
            } catch (JSONException e) {
                Log.e(TAG, "answer from " + url + " is not a JSON object", e);
                return null;
            } finally {
                // Disconnects after every attempt, successful or not.
                if (connection != null)
                    connection.disconnect();
            }
        }
        return null;
    }

    private static String encode(List<NameValuePair> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always available, so this wrap only answers the checked exception.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        try {
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
