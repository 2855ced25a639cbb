/* Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth (firebase-auth is served by no registry here). */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign-in stand-in: it signs in only the user that a test or a run handed it with setUser, and
 * fails every sign-in while none was handed. Auth state listeners hear of each change, and of
 * the current state when they are added.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;
    private static FirebaseUser handedUser;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    /**
     * Hands over the user that the next sign-ins sign in (null: sign-ins fail again).
     */
    public static void setUser(FirebaseUser user) {
        handedUser = user;
    }

    /**
     * The signed-in user, or null.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Signs in the handed user; fails when no user was handed.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The credential is only logged: the handed user is signed in whatever it holds, and the
        // task is already complete on return. Firebase verifies the credential with its servers
        // and completes the task later.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (handedUser == null) {
            source.setException(new IllegalStateException("No user was handed to the sign-in stand-in"));
        } else {
            Log.d(TAG, "signed in " + handedUser.getUid() + " with a " + credential.provider + " credential");
            currentUser = handedUser;
            notifyListeners();
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
