/*
 * Covers account creation and the ways to log in other than the email form. That includes
 * SignupActivity's checks and reward dialog, its terms and privacy links, and the guest prompt
 * that leads to LoginSignupActivity_Old. It also covers that chooser's email, sign-up, skip,
 * Facebook and Google paths. Started intents are read through next, which takes them off the queue
 * one at a time, and field errors and alerts through SignInTest's error and shownMessage. Whether
 * Google sign-in succeeds depends on the user given to FirebaseAuth.setUser, so signOut after each
 * test clears that user and signs out before the next test runs.
 */
package com.belbera.login;

import static com.belbera.login.SignInTest.error;
import static com.belbera.login.SignInTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginActivity;
import com.belbera.activity.LoginSignupActivity_Old;
import com.belbera.activity.SignupActivity;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.stubserver.StubState;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

/**
 * Sign-up (SignupActivity), the login/sign-up chooser (LoginSignupActivity_Old) with its
 * Facebook and Google paths, and the guest prompt that leads to it.
 */
public class SignupAndChooserTest extends ServerTest {

    @After
    public void signOut() {
        // Clears the user given through setUser and signs out, so the Google test's signed-in user
        // does not reach other tests.
        FirebaseAuth.setUser(null);
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Unlike HomeTests.nextStarted, this expects every intent to have a component, and it would
     * throw on an action-only intent.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void signUp(Activity signup, String name, String email, String password,
                               boolean terms, boolean adult) {
        ((EditText) signup.findViewById(R.id.et_name)).setText(name);
        ((EditText) signup.findViewById(R.id.et_email)).setText(email);
        ((EditText) signup.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) signup.findViewById(R.id.cb_terms)).setChecked(terms);
        ((CheckBox) signup.findViewById(R.id.cb_18yrs)).setChecked(adult);
        // bt_verify_email is the button that submits the sign-up form.
        signup.findViewById(R.id.bt_verify_email).performClick();
    }

    @Test
    public void newUserSignsUpThenLogsIn() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The address is padded with spaces here and logged in below without them, so sign-up has
        // to trim it.
        signUp(signup, "Ravi Kumar", " ravi@example.com ", "secret12", true, true);
        // The wait looks for btn_done, not just any dialog, because only the success dialog
        // carries that button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_done) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Registration successful", ((TextView) done.findViewById(R.id.get_feedback)).getText().toString());
        // The reward line with the 500 coins comes first, followed by the app's own success text.
        assertEquals("You have been rewarded 500 coins. " + signup.getString(R.string.str_success_registration_new),
                ((TextView) done.findViewById(R.id.tv_descrip)).getText().toString());
        done.findViewById(R.id.btn_done).performClick();
        // Done finishes sign-up and starts LoginActivity, whose intent is replayed into a built
        // activity below.
        assertTrue(signup.isFinishing());

        Intent toLogin = shadowOf(signup).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("ravi@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret12");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        // The full name typed at sign-up comes back whole as first_name on the stored user.
        assertEquals("Ravi Kumar", SingletonUserInfo.getInstance().getUserData().first_name);
    }

    @Test
    public void signupChecksRunInOrderThenTheServerDecides() {
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Each call fixes one more input, showing the order of the checks: name, email, password,
        // then the two boxes. Each check stops at the first failure.
        signUp(s, "", "bad", "abc", false, false);
        assertEquals("Full Name cannot be empty", error(s, R.id.et_name));
        signUp(s, "Rav", "bad", "abc", false, false);
        // "Rav", three letters, is too short. "Ravi_K" is long enough but the underscore is
        // refused. "Ravi K" passes, so a space is allowed.
        assertEquals("Full Name is too short.", error(s, R.id.et_name));
        signUp(s, "Ravi_K", "bad", "abc", false, false);
        assertEquals("Invalid Full Name", error(s, R.id.et_name));
        signUp(s, "Ravi K", "bad", "abc", false, false);
        assertEquals("Please enter a valid email address", error(s, R.id.et_email));
        // The password is not checked while the email is still invalid.
        assertNull(error(s, R.id.et_password));
        // Every one of these gets the same hint: letters only, digits only, one with a space,
        // "ab12" at four characters, and a 21-character mix. "abc123", six characters mixing
        // letters and digits, gets past this check below.
        for (String weak : new String[]{"abcdef", "123456", "abc 123", "ab12", "abcdefghij1234567890x"}) {
            signUp(s, "Ravi K", "ravi@example.com", weak, false, false);
            // The password itself is the assertion message, so a failure names which one slipped
            // through.
            assertEquals(weak, s.getString(R.string.str_demo_password), error(s, R.id.et_password));
        }
        signUp(s, "Ravi K", "ravi@example.com", "abc123", false, true);
        // The terms and age boxes are reported by toast, not as field errors, and terms is checked
        // first.
        assertEquals("Please agree to the terms and conditions in order to continue", ShadowToast.getTextOfLatestToast());
        signUp(s, "Ravi K", "ravi@example.com", "abc123", true, false);
        assertEquals("You must be at least 18 years old in order to use this app", ShadowToast.getTextOfLatestToast());
        // No user exists yet, so none of the failed attempts reached the server.
        assertNull(server.state().findUser("ravi@example.com"));

        // With every input valid, the request goes to the server, and its refusal of an address
        // that is already taken is shown in an alert.
        signUp(s, "Ravi K", "fan@example.com", "abc123", true, true);
        waitFor(() -> shownMessage() != null);
        assertEquals("The email has already been taken.", shownMessage());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheArtistsPages() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        TextView terms = signup.findViewById(R.id.tv_terms);
        // The spans are collected now but clicked only after artistConfig has loaded, since the
        // expected targets are the server's pages.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        waitFor(() -> SingletonUserInfo.getInstance().artistConfig != null);
        // The order of the spans in the text decides the target: the first opens terms, the second
        // privacy.
        links[0].onClick(terms);
        // Each link's intent is taken off the queue, so the second check sees only the second
        // click.
        assertEquals(server.baseUrl() + "pages/terms-conditions", shadowOf(signup).getNextStartedActivity().getDataString());
        links[1].onClick(terms);
        assertEquals(server.baseUrl() + "pages/privacy-policy", shadowOf(signup).getNextStartedActivity().getDataString());
    }

    @Test
    public void guestPromptLeadsToTheChooserAndItsChoicesOpenTheirScreens() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // A guest tapping the user header gets the login-required prompt.
        home.findViewById(R.id.ll_user_header).performClick();
        assertEquals(home.getString(R.string.str_login_required_message), shownMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled, so any work posted by the button click has run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginSignupActivity_Old.class.getName(), next(home));

        // A fresh chooser is built to test its own buttons, apart from the intent the home screen
        // fired.
        LoginSignupActivity_Old chooser = Robolectric.buildActivity(LoginSignupActivity_Old.class).setup().get();
        chooser.findViewById(R.id.ll_email).performClick();
        assertEquals(LoginActivity.class.getName(), next(chooser));
        chooser.findViewById(R.id.tv_switch).performClick();
        assertEquals(SignupActivity.class.getName(), next(chooser));
        chooser.findViewById(R.id.tv_skip).performClick();
        // Skip goes on to HomeScreen without logging in.
        assertEquals(HomeScreen.class.getName(), next(chooser));
    }

    @Test
    public void facebookRunsToItsSignInScreenAndACancelIsTold() {
        LoginSignupActivity_Old chooser = Robolectric.buildActivity(LoginSignupActivity_Old.class).setup().get();
        chooser.findViewById(R.id.ll_facebook).performClick();
        Intent facebook = shadowOf(chooser).getNextStartedActivity();
        // The Facebook button starts the SDK's FacebookActivity, checked by class name.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // A cancelled result fed back to the chooser must show "Cancel" and leave its progress bar
        // hidden.
        shadowOf(chooser).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.getProgressBar().isShowing());
    }

    @Test
    public void googleAnswerLogsInThroughTheAuthStateListener() {
        LoginSignupActivity_Old chooser = Robolectric.buildActivity(LoginSignupActivity_Old.class).setup().get();
        chooser.findViewById(R.id.ll_google).performClick();
        Intent google = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                google.getComponent().getClassName());
        // A cancelled Google result gives the generic something-wrong toast, where Facebook's
        // gives "Cancel".
        shadowOf(chooser).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertEquals(chooser.getString(R.string.str_something_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.getProgressBar().isShowing());

        // What Google's screen hands back (id, id token, e-mail, names, expiry); no user handed to
        // the sign-in stand-in yet, so Firebase refuses it.
        Intent answer = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("g-42",
                "id-token", "ravi@gmail.com", "Ravi G", "Ravi", "G", null, 0L, "g-42", new HashSet<>()));
        // The first OK result is refused because FirebaseAuth has no user yet, and the chooser
        // reports "Authentication failed."
        shadowOf(chooser).receiveResult(google, Activity.RESULT_OK, answer);
        waitFor(() -> "Authentication failed.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt creates no session on the server.
        assertTrue(server.state().sessions.isEmpty());

        // With a user set, the same answer now succeeds. The name and address given here are what
        // the server stores for the new account.
        FirebaseAuth.setUser(new FirebaseUser("g-42", "Ravi G", "ravi@gmail.com", Uri.parse("http://img.example/r.png")));
        shadowOf(chooser).receiveResult(google, Activity.RESULT_OK, answer);
        // The chooser finishing marks the end of the login through the auth state listener.
        waitFor(chooser::isFinishing);
        assertEquals(HomeScreen.class.getName(), next(chooser));
        StubState.User ravi = server.state().findUser("ravi@gmail.com");
        // The server records the account's identity as google, and the login type stored locally
        // matches it.
        assertEquals("google", ravi.identity);
        assertEquals("Ravi G", ravi.firstName);
        assertEquals(ravi, server.state().userForToken(SingletonUserInfo.getInstance().getAuthToken()));
        assertEquals("google", PPSharedPreference.getInstance().getLoginType());
        // The wallet is filled from the new server user's coins.
        assertEquals(String.valueOf(ravi.coins), SingletonUserInfo.getInstance().getWalletBalance());
    }
}
