/* Stand-in for MoEngage's com.moengage.push.PushManager (the SDK is served by no registry here). */
package com.moengage.push;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the push token the app hands over.
 */
public class PushManager {

    private static final String TAG = "PushManager";
    private static PushManager instance;

    private String token;

    public static synchronized PushManager a() {
        if (instance == null)
            instance = new PushManager();
        return instance;
    }

    /**
     * Registers the device's push token.
     */
    public synchronized void a(Context context, String token) {
        this.token = token;
        Log.d(TAG, "push token registered: " + token);
    }

    /**
     * The token last registered, or null.
     */
    public synchronized String getToken() {
        return token;
    }
}
