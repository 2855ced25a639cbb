/* Stand-in for the maker's UI library class com.razrcorp.customui.AppSharedPreference (served by no registry). */
package com.razrcorp.customui;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The Application sets
 * both fields when it starts.
 */
public class AppSharedPreference {

    public static Context context;
    public static Context appContext;
}
