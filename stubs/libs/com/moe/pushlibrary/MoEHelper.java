/* Stand-in for MoEngage's com.moe.pushlibrary.MoEHelper (the SDK is served by no registry here). */
package com.moe.pushlibrary;

import android.content.Context;
import android.util.Log;

import com.moengage.core.MoEngage;
import com.moengage.core.Properties;
import com.moengage.core.model.AppStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records analytics events and user attributes in memory (nothing leaves the device) and logs
 * them once the SDK was started with logging on.
 */
public class MoEHelper {

    private static final String TAG = "MoEHelper";
    private static MoEHelper instance;

    private final List<Event> events = new ArrayList<>();
    private final Map<String, Object> userAttributes = new LinkedHashMap<>();
    private AppStatus appStatus;

    /**
     * One recorded event: its name and a copy of its attributes.
     */
    public static class Event {
        public final String name;
        public final Map<String, Object> attributes;

        Event(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    public static synchronized MoEHelper a(Context context) {
        if (instance == null)
            instance = new MoEHelper();
        return instance;
    }

    /**
     * Records an event with its attributes.
     */
    public synchronized void a(String eventName, Properties properties) {
        events.add(new Event(eventName, new LinkedHashMap<>(properties.getAttributes())));
        log("event " + eventName + " " + properties.getAttributes());
    }

    /**
     * Sets a user attribute (text, number, boolean or null).
     */
    public synchronized void a(String key, Object value) {
        userAttributes.put(key, value);
        log("user attribute " + key + " = " + value);
    }

    /**
     * Sets the user's email.
     */
    public void a(String email) {
        a("email", email);
    }

    /**
     * Sets the user's first name.
     */
    public void b(String firstName) {
        a("first_name", firstName);
    }

    /**
     * Sets the user's full name.
     */
    public void c(String fullName) {
        a("name", fullName);
    }

    /**
     * Sets the user's gender.
     */
    public void d(String gender) {
        a("gender", gender);
    }

    /**
     * Sets the user's last name.
     */
    public void e(String lastName) {
        a("last_name", lastName);
    }

    /**
     * Sets the user's mobile number.
     */
    public void f(String mobile) {
        a("mobile", mobile);
    }

    /**
     * Sets the id that identifies the user.
     */
    public void g(String uniqueId) {
        a("unique_id", uniqueId);
    }

    /**
     * Marks the app as freshly installed or updated.
     */
    public synchronized void a(AppStatus status) {
        appStatus = status;
        log("app status " + status);
    }

    /**
     * Notes that the app asked for push registration; the token itself comes through PushManager.
     */
    public void k() {
        log("push registration requested");
    }

    /**
     * The events recorded so far, oldest first.
     */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * The user attributes set so far.
     */
    public synchronized Map<String, Object> getUserAttributes() {
        return new LinkedHashMap<>(userAttributes);
    }

    /**
     * The app status last marked, or null.
     */
    public synchronized AppStatus getAppStatus() {
        return appStatus;
    }

    private static void log(String message) {
        if (MoEngage.isLogEnabled())
            Log.d(TAG, message);
    }
}
