/* Stand-in for MoEngage's com.moengage.core.MoEngage (the SDK is served by no registry here). */
package com.moengage.core;

import android.app.Application;
import android.util.Log;

/**
 * The SDK configuration the app starts with: app id, notification icons and colour, and whether
 * recorded events and attributes are written to the log.
 */
public class MoEngage {

    private static final String TAG = "MoEngage";
    private static MoEngage current;

    private final String appId;
    private final int smallIcon;
    private final int largeIcon;
    private final int notificationColor;
    private final boolean logEnabled;

    private MoEngage(Builder builder) {
        appId = builder.appId;
        smallIcon = builder.smallIcon;
        largeIcon = builder.largeIcon;
        notificationColor = builder.notificationColor;
        logEnabled = builder.logEnabled;
    }

    /**
     * Starts the SDK with the given configuration.
     */
    public static void a(MoEngage moEngage) {
        current = moEngage;
        Log.d(TAG, "initialised: app id " + moEngage.appId + ", icons " + moEngage.smallIcon + "/"
                + moEngage.largeIcon + ", colour " + moEngage.notificationColor);
    }

    /**
     * True once the SDK was started with logging on.
     */
    public static boolean isLogEnabled() {
        return current != null && current.logEnabled;
    }

    public static class Builder {

        private final String appId;
        private int smallIcon;
        private int largeIcon;
        private int notificationColor;
        private boolean logEnabled;

        public Builder(Application application, String appId) {
            // The application is not kept, so nothing here depends on it; MoEngage's builder holds
            // it to start the SDK.
            this.appId = appId;
        }

        /**
         * The small notification icon (drawable resource id).
         */
        public Builder c(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        /**
         * The large notification icon (drawable resource id).
         */
        public Builder b(int largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        /**
         * The notification colour (colour resource id).
         */
        public Builder a(int notificationColor) {
            this.notificationColor = notificationColor;
            return this;
        }

        /**
         * Turns on logging of recorded events and attributes.
         */
        public Builder b() {
            logEnabled = true;
            return this;
        }

        public MoEngage a() {
            return new MoEngage(this);
        }
    }
}
