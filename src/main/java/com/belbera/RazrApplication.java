/*
 * Runs once per process before any component and fills the static hooks that other code reads
 * without checking: the instance, the package name, the contexts held by Utils and
 * AppSharedPreference, and the preference, database and image loader setup. Nothing here waits on
 * the network. Remote config only receives its in-app defaults.
 */
package com.belbera;

import android.app.Application;
import android.content.Context;

import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.utils.MoEngageUtil;
import com.belbera.utils.SqliteDBHandler;
import com.belbera.utils.Utils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.razrcorp.customui.AppSharedPreference;

/**
 * The app's Application: sets up, before any screen, what the code reads at once (preferences,
 * the database, the image loader, remote config and MoEngage).
 */
public class RazrApplication extends Application {

    private static RazrApplication instance;
    /**
     * The app's package, used in the Play Store links.
     */
    public static String applicationId;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static RazrApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws if called before onCreate has set instance, because instance is still null then.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance and getAppContext work from here on.
        instance = this;
        applicationId = getPackageName();
        Utils.appContext = this;
        AppSharedPreference.context = this;
        AppSharedPreference.appContext = this;
        PPSharedPreference.init(this);
        SqliteDBHandler.init(this);
        // Universal Image Loader must be initialised before any display call; createDefault uses
        // its default cache and thread settings.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // This only registers the in-app defaults; nothing is fetched or activated here.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        MoEngageUtil.initMoEngage(this);
    }
}
