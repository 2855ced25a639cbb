package com.belbera.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing updates that forwards each received intent
 * to an {@link IabBroadcastListener}.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction and cannot be swapped later.
     */
    public final IabBroadcastListener listener;

    /**
     * Constructor. The listener may be null, in which case broadcasts are ignored.
     */
    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener turns every broadcast into a no-op.
        if (this.listener != null) {
            // The intent is not passed on; listeners only learn that a broadcast arrived.
            this.listener.onBroadcastReceived();
        }
    }

    /**
     * Listener interface for IAB broadcast intents.
     */
    public interface IabBroadcastListener {
        /**
         * Called when we receive an in-app billing broadcast intent.
         */
        void onBroadcastReceived();
    }
}
