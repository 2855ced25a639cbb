/*
 * Hosts the profile screen and handles logging out from it. onCreate places FragmentProfile in the
 * container. A logout starts in showLogoutDialog, goes through the generic Yes/No dialog in
 * showTwoButtonDialog, and only a Yes reaches logout. logout clears the stored login, ends the
 * Firebase session for Google users, opens the login chooser and finishes the activity it was
 * given.
 */
package com.belbera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.belbera.R;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.fragment.FragmentProfile;
import com.belbera.interfaces.DialogTwoButtonInterFace;
import com.belbera.utils.Utils;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Hosts FragmentProfile, which casts its context to this class for the logout confirmation.
 */
public class ProfileActivity extends RazrActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // A recreated activity gets its fragment back from the manager, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profileContainer, new FragmentProfile(), FragmentProfile.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Asks before logging out; only the positive button logs out.
     */
    public void showLogoutDialog(final Activity activity, String message) {
        // The passed activity, not necessarily this one, owns the dialog and is the one finished
        // on logout.
        showTwoButtonDialog(activity, message, new DialogTwoButtonInterFace() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                // The dialog is dismissed before logout finishes its activity, so no open dialog
                // is left on a closing window.
                dialog.dismiss();
                logout(activity);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Yes/No dialog whose buttons go to the given handlers.
     */
    public static void showTwoButtonDialog(Context context, String message, final DialogTwoButtonInterFace buttons) {
        // Static, so any Context can show it; each button only forwards the dialog to the matching
        // handler and decides nothing itself.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.str_profile_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buttons.onPositiveClick(dialog);
                    }
                })
                .setNegativeButton(R.string.str_profile_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buttons.onNegativeClick(dialog);
                    }
                })
                .show();
    }

    /**
     * Same steps as ProfileActivityNew.logout: the login type is read before the session is
     * cleared, Google logins also sign out of FirebaseAuth, then the login chooser opens and the
     * activity finishes.
     */
    public static void logout(Activity activity) {
        // The key is the one PPSharedPreference.getLoginType reads. A missing value comes back as
        // "", so the comparison below never runs on an absent login type.
        String loginType = PPSharedPreference.getInstance().getPreferences().getString("login_type", "");
        Utils.clearLoginData();
        ProfileActivityNew.clearUserSession();
        // The match is exact and case-sensitive, so "email", "OTP" and "facebook" logins skip the
        // FirebaseAuth sign-out.
        if (loginType.equals("google")) {
            FirebaseAuth.getInstance().signOut();
        }
        Intent loginIntent = new Intent(activity, LoginSignupActivity_Old.class);
        // CLEAR_TOP removes any activities above an existing login chooser in its task, so Back
        // does not return to screens of the signed-out user.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(loginIntent);
        activity.finish();
    }
}
