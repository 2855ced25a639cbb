/*
 * Writes sign-in and sign-up events to the Android log at info level, and nothing else.
 */
package com.belbera.utils;

import android.util.Log;

/**
 * Sign-in and sign-up analytics events. Firebase Analytics is not part of this build, so each
 * event goes to the log with the method the user signed in with; MoEngage already gets its own
 * event from the same callers.
 */
public class FirebaseAnalyticsUtil {

    /**
     * Log tag for both events; filter logcat on it to see lines such as "login method=google".
     */
    private static final String TAG = "FirebaseAnalytics";

    /**
     * A completed login; method is "email", "OTP", "facebook" or "google".
     */
    public static void logLogin(String method) {
        Log.i(TAG, "login method=" + method);
    }

    /**
     * A completed registration; method is the identity used to sign up.
     */
    public static void logSignUp(String method) {
        Log.i(TAG, "sign_up method=" + method);
    }
}
