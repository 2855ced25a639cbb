/* Stand-in for MoEngage's com.moengage.pushbase.push.PushMessageListener (the SDK is served by no registry here). */
package com.moengage.pushbase.push;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Handles a tapped push message. Apps extend it to route the user themselves.
 */
public class PushMessageListener {

    /**
     * The default redirection only logs the push's extras.
     */
    public void onHandleRedirection(Activity activity, Bundle extras) {
        Log.d("PushMessageListener", "onHandleRedirection -> " + extras);
    }
}
