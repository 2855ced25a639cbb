/* Stand-in for Firebase's com.google.firebase.auth.AuthResult (firebase-auth is served by no registry here). */
package com.google.firebase.auth;

/**
 * The result of a successful sign-in. Callers only check whether the sign-in task succeeded; the
 * signed-in user is FirebaseAuth.getCurrentUser().
 */
public interface AuthResult {
}
