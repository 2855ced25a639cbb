/* Stand-in for Firebase's com.google.firebase.auth.FirebaseUser (firebase-auth is served by no registry here). */
package com.google.firebase.auth;

import android.net.Uri;

/**
 * A signed-in user's profile. A test or a run creates one and hands it to FirebaseAuth.setUser.
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    /**
     * A public constructor; Firebase's FirebaseUser is abstract and only the SDK creates it.
     */
    public FirebaseUser(String uid, String displayName, String email, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
