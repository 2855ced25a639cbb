/*
 * OkHttp interceptor that rebuilds each request, adding the platform and v headers only where the
 * request lacks them, then passes the request down the chain.
 */
package com.belbera.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every API request carries, platform and API version, unless the call already
 * passes them (some calls pass "v" as a header of their own).
 */
public class HeaderInterceptor implements Interceptor {

    static final String PLATFORM = "android";
    static final String VERSION = "1.3.0";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Builder.header replaces any existing value of that name, so the null check is what keeps
        // a call's own value.
        if (request.header("platform") == null)
            builder.header("platform", PLATFORM);
        if (request.header("v") == null)
            builder.header("v", VERSION);
        return chain.proceed(builder.build());
    }
}
