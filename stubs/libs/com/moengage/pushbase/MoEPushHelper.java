/* Stand-in for MoEngage's com.moengage.pushbase.MoEPushHelper (the SDK is served by no registry here). */
package com.moengage.pushbase;

import com.moengage.pushbase.push.PushMessageListener;

/**
 * Holds the listener that a tapped push message is delivered to.
 */
public class MoEPushHelper {

    private static MoEPushHelper instance;

    private PushMessageListener listener;

    public static synchronized MoEPushHelper a() {
        if (instance == null)
            instance = new MoEPushHelper();
        return instance;
    }

    /**
     * Registers the app's push listener.
     */
    public synchronized void a(PushMessageListener listener) {
        this.listener = listener;
    }

    /**
     * The registered listener, or the default one when the app registered none.
     */
    public synchronized PushMessageListener getPushMessageListener() {
        if (listener == null)
            listener = new PushMessageListener();
        return listener;
    }
}
