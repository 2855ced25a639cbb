/*
 * Wraps a single private SharedPreferences file behind a lazily created singleton. Callers either
 * read keys through getPreferences or use the typed accessors for the login type and the greeting
 * terms flag. init opens the file from the application context. getInstance calls init itself if
 * nothing has called it yet.
 */
package com.belbera.commonclasses;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbera.RazrApplication;

/**
 * The app's one SharedPreferences file. RazrApplication calls init at start; until then
 * getInstance opens the file from the application itself.
 */
public class PPSharedPreference {

    private static final String PREFERENCES_NAME = "pp_shared_preference";
    private static final String LOGIN_TYPE = "login_type";
    /**
     * The stored key name differs from the constant's name; any code that reads the flag must use
     * this exact key.
     */
    private static final String GREETING_TERMS_ACCEPTED = "shoutouttermsaccepted";

    private static PPSharedPreference instance;

    private final SharedPreferences preferences;

    private PPSharedPreference(Context context) {
        // The application context is stored, so the singleton does not hold on to whichever
        // activity first asked for it.
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Each call creates a new wrapper, but it always opens the same file, so existing values
        // are kept.
        instance = new PPSharedPreference(context);
    }

    public static PPSharedPreference getInstance() {
        if (instance == null)
            init(RazrApplication.getInstance());

        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * How the user signed in ("email", "OTP", "facebook", "google"); "" when signed out.
     */
    public String getLoginType() {
        return preferences.getString(LOGIN_TYPE, "");
    }

    public boolean isGreetingTermsAccepted() {
        // Reads false until the terms have been accepted.
        return preferences.getBoolean(GREETING_TERMS_ACCEPTED, false);
    }

    public void setGreetingTermsAccepted(boolean accepted) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putBoolean(GREETING_TERMS_ACCEPTED, accepted).apply();
    }
}
