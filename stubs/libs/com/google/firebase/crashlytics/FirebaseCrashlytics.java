/* Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (the served one needs a FirebaseApp and Google's service config). */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Keeps the id of the user that crash reports would name; no report leaves the device.
 */
public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private String userId;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null)
            instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Log.d("FirebaseCrashlytics", "user id " + userId);
    }

    /**
     * Crashlytics itself has no getter; this returns the last id set.
     */
    public String getUserId() {
        return userId;
    }
}
