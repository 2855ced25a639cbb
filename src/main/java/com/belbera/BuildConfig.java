package com.belbera;

/**
 * Build settings. The app talks to the staging API (ApiClient/PostApiClient.stagingBaseUrl).
 */
public final class BuildConfig {
    public static final boolean IS_PRODUCTION = false;
}
