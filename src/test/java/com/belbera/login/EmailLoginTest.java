package com.belbera.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginActivity;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.stubserver.StubState;
import com.belbera.utils.ForgetPasswordDialog;
import com.belbera.utils.SqliteDBHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Email login (LoginActivity): validation, the session a login stores, the server's refusal, and
 * forgot password.
 */
public class EmailLoginTest extends ServerTest {

    private LoginActivity activity;

    @Before
    public void openLogin() {
        SingletonUserInfo.instance = null;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() {
        StubState.User fan = server.state().findUser("fan@example.com");
        fan.purchasedContent.add("cnt_photo_paid");
        fan.purchasedStickers.add("gift_paid_1");
        type(" fan@example.com ", "fan12345");
        activity.findViewById(R.id.bt_login).performClick();
        waitFor(() -> activity.isFinishing());

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        SingletonUserInfo info = SingletonUserInfo.getInstance();
        assertEquals(fan, server.state().userForToken(info.getAuthToken()));
        assertEquals("email", PPSharedPreference.getInstance().getLoginType());
        assertEquals("fan@example.com", info.getUserData().email);
        assertTrue(info.isEmailVerified());
        assertFalse(info.isMobileVerified());
        assertEquals(String.valueOf(fan.coins), info.getWalletBalance());
        assertEquals(Arrays.asList("cnt_photo_paid"), SqliteDBHandler.getInstance().getPurchasedIds());
        assertTrue(SqliteDBHandler.getInstance().getLikedIds().isEmpty());
        try (Cursor stickers = SqliteDBHandler.getInstance().getReadableDatabase()
                .rawQuery("SELECT purchase_stickers FROM stickers", null)) {
            assertTrue(stickers.moveToFirst());
            assertEquals("[\"gift_paid_1\"]", stickers.getString(0));
            assertEquals(1, stickers.getCount());
        }

        // The home screen shows the user and the coins, and the first login reward once.
        HomeScreen screen = Robolectric.buildActivity(HomeScreen.class, home).setup().get();
        assertEquals("Asha", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_xp_count)).getText().toString()
                .contains(String.valueOf(fan.coins)));
        assertTrue(latestMessage().contains("25"));
    }

    @Test
    public void validationFlagsTheFirstFaultOnly() {
        EditText email = activity.findViewById(R.id.et_email);
        EditText password = activity.findViewById(R.id.et_password);
        type("", "");
        activity.findViewById(R.id.bt_login).performClick();
        assertEquals(activity.getString(R.string.msg_enter_email_address), email.getError().toString());
        assertNull(password.getError());

        type("fan@example", "");
        activity.findViewById(R.id.bt_login).performClick();
        assertEquals(activity.getString(R.string.msg_invalid_email), email.getError().toString());
        assertNull(password.getError());

        type("fan@example.com", "  ");
        activity.findViewById(R.id.bt_login).performClick();
        assertEquals(activity.getString(R.string.msg_enter_password), password.getError().toString());

        // Nothing was sent while the form was wrong.
        assertTrue(server.state().sessions.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        type("fan@example.com", "wrong-password");
        activity.findViewById(R.id.bt_login).performClick();
        waitFor(() -> latestMessage() != null);
        assertEquals("The password is incorrect.", latestMessage());
        assertEquals("", SingletonUserInfo.getInstance().getAuthToken());
        assertFalse(SingletonUserInfo.getInstance().hasUserDetails());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheTypedAddress() {
        type("fan@example.com", "");
        activity.findViewById(R.id.tv_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForgetPasswordDialog);
        EditText address = dialog.findViewById(R.id.et_forgot_email);
        assertEquals("fan@example.com", address.getText().toString());
        dialog.findViewById(R.id.btn_forgot_send).performClick();
        waitFor(() -> latestMessage() != null);
        assertEquals("A link to reset your password has been sent to fan@example.com", latestMessage());
        assertFalse(dialog.isShowing());
        assertTrue(server.outbox().get(server.outbox().size() - 1).startsWith("fan@example.com -> password reset link"));

        // An unknown address: the server's refusal is shown and the dialog stays for a correction.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.findViewById(R.id.tv_forgot_password).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_forgot_email)).setText("nobody@example.com");
        again.findViewById(R.id.btn_forgot_send).performClick();
        waitFor(() -> latestMessage() != null);
        assertEquals("No account is registered with this email.", latestMessage());
        assertTrue(again.isShowing());
    }
}
