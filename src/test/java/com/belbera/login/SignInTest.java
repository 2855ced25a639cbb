/*
 * Drives LoginActivity and OTPActivity against the test server, then checks what is left behind:
 * the server's sessions, SingletonUserInfo, PPSharedPreference and SqliteDBHandler. A fresh
 * LoginActivity is built before each test. submit fills the form and taps login, and error and
 * shownMessage read a field's error and the alert on screen; SignupAndChooserTest uses those two
 * as well. Checks on a server reply wait first with waitFor, while form validation is checked at
 * once, since it happens within the click. OTP tests start through openOtp, which asks for a code
 * and waits for the resend countdown.
 */
package com.belbera.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginActivity;
import com.belbera.activity.OTPActivity;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.stubserver.StubState;
import com.belbera.utils.SqliteDBHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Email login, OTP login and forgot password, from LoginActivity.
 */
public class SignInTest extends ServerTest {

    private static final String EMAIL = "fan@example.com";
    /**
     * Rebuilt by openLogin before every test, so no screen state carries over from one test to the
     * next.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /**
     * Returns null when the field carries no error, so tests can assert that a field was not
     * flagged.
     */
    static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed alert stays the latest one, so isShowing is checked to keep an old, closed
        // message from counting. null means no message is up.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void emailLoginStoresTheSessionAndHomeShowsIt() {
        StubState.User fan = server.state().findUser(EMAIL);
        // The purchases are added on the server before login, so the test can check that sign-in
        // copies them into the local database.
        fan.purchasedContent.add("cnt_photo_paid");
        fan.purchasedStickers.add("gift_paid_1");
        // The spaces around the address check that the email is trimmed before it is sent.
        submit(" " + EMAIL + " ", "fan12345");
        // The login screen finishing marks a completed login.
        waitFor(login::isFinishing);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        SingletonUserInfo info = SingletonUserInfo.getInstance();
        // The stored auth token must map back to this fan on the server, so it is the token the
        // server issued.
        assertEquals(fan, server.state().userForToken(info.getAuthToken()));
        assertEquals("email", PPSharedPreference.getInstance().getLoginType());
        assertEquals(EMAIL, info.getUserData().email);
        assertTrue(info.isEmailVerified() && !info.isMobileVerified());
        assertEquals(String.valueOf(fan.coins), info.getWalletBalance());
        // Only the purchased content id is stored locally, and the fan has no liked ids.
        assertEquals(Arrays.asList("cnt_photo_paid"), SqliteDBHandler.getInstance().getPurchasedIds());
        assertTrue(SqliteDBHandler.getInstance().getLikedIds().isEmpty());
        // try-with-resources closes the cursor even if an assertion inside fails.
        try (Cursor stickers = SqliteDBHandler.getInstance().getReadableDatabase()
                .rawQuery("SELECT purchase_stickers FROM stickers", null)) {
            assertTrue(stickers.getCount() == 1 && stickers.moveToFirst());
            // The stickers table holds a single row whose column is the JSON array of bought
            // sticker ids.
            assertEquals("[\"gift_paid_1\"]", stickers.getString(0));
        }

        // The home screen's header shows the user and the coins; the first login reward is told once.
        HomeScreen screen = Robolectric.buildActivity(HomeScreen.class, home).setup().get();
        // The intent the login started is replayed into HomeScreen, so the screen opens as it
        // would after a real login.
        assertEquals("Asha", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_xp_count)).getText().toString()
                .contains(info.getWalletBalance()));
        // The first-login reward alert names the 25 coins.
        assertTrue(shownMessage().contains("25"));
    }

    @Test
    public void wrongInputIsFlaggedInOrderAndAWrongPasswordShowsTheServersMessage() {
        // Each submit fixes one more input: empty email first, then a malformed one (no dot after
        // the @), then the password. Each check stops at the first failure.
        submit("", "");
        assertEquals(login.getString(R.string.msg_enter_email_address), error(login, R.id.et_email));
        submit("fan@example", "");
        assertEquals(login.getString(R.string.msg_invalid_email), error(login, R.id.et_email));
        // The password is not flagged while the email is wrong, so later checks are skipped.
        assertNull(error(login, R.id.et_password));
        // A password of only spaces counts as empty.
        submit(EMAIL, "  ");
        assertEquals(login.getString(R.string.msg_enter_password), error(login, R.id.et_password));
        // Still no session on the server, so none of the invalid submits reached it.
        assertTrue(server.state().sessions.isEmpty());

        submit(EMAIL, "wrong-password");
        waitFor(() -> shownMessage() != null);
        assertEquals("The password is incorrect.", shownMessage());
        // A rejected password leaves no user details stored and keeps the login screen open.
        assertFalse(SingletonUserInfo.getInstance().hasUserDetails() || login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheTypedAddress() {
        ((EditText) login.findViewById(R.id.et_email)).setText("nobody@example.com");
        // The forgot-password dialog starts with the address already typed on the login screen.
        login.findViewById(R.id.tv_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText address = dialog.findViewById(R.id.et_forgot_email);
        assertEquals("nobody@example.com", address.getText().toString());
        dialog.findViewById(R.id.btn_forgot_send).performClick();
        waitFor(() -> shownMessage() != null);
        // An unknown address shows the server's message and keeps the dialog open for another try.
        assertEquals("No account is registered with this email.", shownMessage());
        assertTrue(dialog.isShowing());

        // Dismissed so that the next shownMessage wait cannot return this old message at once.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        address.setText(EMAIL);
        dialog.findViewById(R.id.btn_forgot_send).performClick();
        waitFor(() -> shownMessage() != null);
        assertEquals("A link to reset your password has been sent to " + EMAIL, shownMessage());
        assertFalse(dialog.isShowing());
        // The outbox records each mail as text starting with the recipient, and the newest entry
        // must be this address's reset link.
        assertTrue(server.outbox().get(server.outbox().size() - 1).startsWith(EMAIL + " -> password reset link"));
    }

    private OTPActivity openOtp() {
        ((EditText) login.findViewById(R.id.et_email)).setText(EMAIL);
        // The OTP button sends a code to the typed address and starts OTPActivity. Its intent is
        // replayed into a built activity below.
        login.findViewById(R.id.bt_getotp).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        TextView resend = otp.findViewById(R.id.tv_resend);
        // The pattern matches 20 to 29 seconds left, so openOtp returns once the countdown is
        // running after the code was requested.
        waitFor(() -> resend.getText().toString().matches("Resend Code in 2\\d seconds"));
        return otp;
    }

    @Test
    public void otpFromTheOutboxLogsIn() {
        OTPActivity otp = openOtp();
        assertTrue(((TextView) otp.findViewById(R.id.tv_emailtext)).getText().toString().contains(EMAIL));
        ((EditText) otp.findViewById(R.id.et_otp)).setText(server.latestOtp(EMAIL));
        // The code typed is the one the server last mailed to this address, read from its outbox.
        otp.findViewById(R.id.bt_verify).performClick();
        waitFor(otp::isFinishing);

        Intent home = shadowOf(otp).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        // The home intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertEquals(server.state().findUser(EMAIL),
                server.state().userForToken(SingletonUserInfo.getInstance().getAuthToken()));
        // OTP login stores "OTP" as its login type, where a password login stores "email".
        assertEquals("OTP", PPSharedPreference.getInstance().getLoginType());
        assertEquals(EMAIL, SingletonUserInfo.getInstance().getUserData().email);
    }

    @Test
    public void otpEmptyWrongAndResent() {
        OTPActivity otp = openOtp();
        TextView resend = otp.findViewById(R.id.tv_resend);
        // Resend cannot be clicked while the countdown runs.
        assertFalse(resend.isClickable());
        EditText code = otp.findViewById(R.id.et_otp);
        code.setText(" ");
        otp.findViewById(R.id.bt_verify).performClick();
        assertEquals(otp.getString(R.string.msg_enter_otp), error(otp, R.id.et_otp));

        // Picks a code sure to differ from the real one: 222222 if the sent code is 111111, and
        // 111111 otherwise.
        code.setText(server.latestOtp(EMAIL).equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.bt_verify).performClick();
        waitFor(() -> shownMessage() != null);
        assertEquals("The OTP is invalid or has expired.", shownMessage());
        assertFalse(otp.isFinishing());

        // After 30 seconds the resend link comes back and sends a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Idling the main looper 30 seconds on the clock above runs the countdown to its end
        // without real waiting, after which the link reads "Resend" and can be clicked.
        assertTrue(resend.isClickable() && resend.getText().toString().equals("Resend"));
        // The outbox size is taken before the tap, so the wait can see a new mail arrive.
        int sent = server.outbox().size();
        resend.performClick();
        // After a resend, a new mail is sent and the countdown starts again.
        waitFor(() -> server.outbox().size() > sent && resend.getText().toString().startsWith("Resend Code in"));
    }
}
