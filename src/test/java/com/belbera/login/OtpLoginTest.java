package com.belbera.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * OTP login: LoginActivity's "get OTP" opens OTPActivity, which asks for a code at once; the code
 * read from the server's outbox logs the user in.
 */
public class OtpLoginTest extends ServerTest {

    private static final String EMAIL = "fan@example.com";

    private OTPActivity openOtpScreen() {
        SingletonUserInfo.instance = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(EMAIL);
        login.findViewById(R.id.bt_getotp).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    @Test
    public void codeFromTheOutboxLogsIn() {
        OTPActivity otp = openOtpScreen();
        waitFor(() -> server.latestOtp(EMAIL) != null);
        TextView resend = otp.findViewById(R.id.tv_resend);
        waitFor(() -> resend.getText().toString().startsWith("Resend Code in"));
        assertTrue(((TextView) otp.findViewById(R.id.tv_emailtext)).getText().toString().contains(EMAIL));

        EditText code = otp.findViewById(R.id.et_otp);
        code.setText(server.latestOtp(EMAIL));
        otp.findViewById(R.id.bt_verify).performClick();
        waitFor(otp::isFinishing);

        Intent home = shadowOf(otp).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertEquals(server.state().findUser(EMAIL),
                server.state().userForToken(SingletonUserInfo.getInstance().getAuthToken()));
        assertEquals("OTP", PPSharedPreference.getInstance().getLoginType());
        assertEquals(EMAIL, SingletonUserInfo.getInstance().getUserData().email);
        assertEquals(String.valueOf(server.state().findUser(EMAIL).coins),
                SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void emptyWrongAndResentCodes() {
        OTPActivity otp = openOtpScreen();
        waitFor(() -> server.latestOtp(EMAIL) != null);
        String first = server.latestOtp(EMAIL);
        TextView resend = otp.findViewById(R.id.tv_resend);
        waitFor(() -> resend.getText().toString().equals("Resend Code in 30 seconds"));
        assertFalse(resend.isClickable());

        // An empty code is flagged on the field and nothing is sent.
        EditText code = otp.findViewById(R.id.et_otp);
        code.setText(" ");
        otp.findViewById(R.id.bt_verify).performClick();
        assertEquals(otp.getString(R.string.msg_enter_otp), code.getError().toString());

        // A wrong code: the server's message, and the user stays.
        code.setText(first.equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.bt_verify).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The OTP is invalid or has expired.", shadowOf(message).getMessage().toString());
        assertFalse(otp.isFinishing());

        // After 30 seconds the resend link comes back and sends a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Resend", resend.getText().toString());
        assertTrue(resend.isClickable());
        int sent = server.outbox().size();
        resend.performClick();
        waitFor(() -> server.outbox().size() > sent);
        waitFor(() -> resend.getText().toString().equals("Resend Code in 30 seconds"));
    }
}
