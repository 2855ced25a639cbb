/* Stand-in for Firebase's com.google.firebase.auth.GoogleAuthProvider (firebase-auth is served by no registry here). */
package com.google.firebase.auth;

/**
 * Makes credentials from a Google sign-in.
 */
public class GoogleAuthProvider {

    /**
     * A credential for the Google account the tokens belong to. The stand-in does not check the
     * tokens: FirebaseAuth signs in only the user handed to it.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Tokens dropped here; Firebase's credential carries them.
        return new AuthCredential("google.com");
    }
}
