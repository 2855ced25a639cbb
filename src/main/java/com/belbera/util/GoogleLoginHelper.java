/*
 * Handles the end of a Firebase credential sign-in task. On failure it logs the exception, shows a
 * toast, records an analytics event and dismisses the progress bar; on success it only writes a
 * debug log.
 */
package com.belbera.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.belbera.utils.Utils;
import com.belbera.widget.progressbar.CustomProgressBar;

/**
 * Holds the Google sign-in's completion callback.
 */
public class GoogleLoginHelper {

    public static class SignInCompleteListener implements OnCompleteListener<AuthResult> {

        /**
         * No constructor sets these fields, so the caller must assign all four before the task
         * completes.
         */
        public String tag;
        public Activity activity;
        public String category;
        public CustomProgressBar progressBar;

        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            Log.d("uj", "signInWithCredential:onComplete:" + task.isSuccessful());
            if (!task.isSuccessful()) {
                Log.w(tag, "signInWithCredential", task.getException());
                Toast.makeText(activity.getApplicationContext(), "Authentication failed.",
                        Toast.LENGTH_SHORT).show();
                Utils.logEvent(category, "Login via Google", "Authentication failed");
                // Dismissal is skipped once the activity is finishing, so no window call is made
                // on a closing screen.
                if (!activity.isFinishing()) {
                    progressBar.dismiss();
                }
            }
        }
    }
}
