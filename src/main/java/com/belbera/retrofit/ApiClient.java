/*
 * Builds the process-wide Retrofit instance and its API implementation once, from the static
 * initializer. It uses an OkHttp client with five-minute timeouts, an optional 10 MB disk cache
 * and a HeaderInterceptor on every request. The base URL is picked by BuildConfig.IS_PRODUCTION
 * when the Retrofit object is built, and getApi returns the service bound to it. PostApiClient
 * mirrors this setup with its own production URL and interceptor.
 */
package com.belbera.retrofit;

import com.belbera.BuildConfig;
import com.belbera.RazrApplication;
import com.belbera.interceptor.HeaderInterceptor;
import com.belbera.utils.MiscUtils;
import com.belbera.utils.Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static String stagingBaseUrl = "https://api-staging.example/api/1.0/";
    public static String productionBaseUrl = "https://cdn-api.example/api/1.0/";
    public static String streamUrl = "http://stream.example/artist/myStream/playlist.m3u8";
    /**
     * 300 seconds is 5 minutes, passed to both connectTimeout and readTimeout below.
     */
    private static final int DEFAULT_TIME_OUT = 300; // IN secs

    public static Retrofit retrofit = null;
    public static API apiService;

    public static final class ERROR_CODES {
    }

    static {
        // Runs on first use of the class, so RazrApplication.getInstance() is read at that moment.
        // Calling init again replaces both retrofit and apiService.
        init();
    }

    public static API getApi() {
        return apiService;
    }

    public static String getBaseUrl(){
        if(BuildConfig.IS_PRODUCTION)
            return productionBaseUrl;
        else
            return stagingBaseUrl;
    }

    public static void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);

        Cache cache = null;
        File cacheDir = Utils.getHttpCacheDir(RazrApplication.getInstance());
        // A null cache directory, or any Throwable while creating the cache, leaves the client
        // without a cache instead of failing init.
        if (cacheDir != null) {
            try {
                cache = new Cache(cacheDir, 1024 * 1024 * 10); // 10 MB
            } catch (Throwable th) {
                // DO NOTHING
            }
        }
        if (cache != null) {
            builder.cache(cache);
        }

        builder.interceptors().add(new HeaderInterceptor());

        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(MiscUtils.getGson()))
                .client(builder.build())
                .build();

        // Retrofit validates each API method lazily, so a badly annotated method fails on its
        // first call, not here.
        apiService = retrofit.create(API.class);
    }

}
