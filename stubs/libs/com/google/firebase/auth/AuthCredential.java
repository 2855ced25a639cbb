/* Stand-in for Firebase's com.google.firebase.auth.AuthCredential (firebase-auth is served by no registry here). */
package com.google.firebase.auth;

/**
 * A proof of sign-in from an identity provider, handed to FirebaseAuth.signInWithCredential.
 */
public class AuthCredential {

    /**
     * Package-private here; Firebase exposes the provider through getProvider().
     */
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
