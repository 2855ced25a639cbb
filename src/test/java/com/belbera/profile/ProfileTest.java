package com.belbera.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.ActivityPurchaseCoins;
import com.belbera.activity.LoginActivity;
import com.belbera.activity.LoginSignupActivity_Old;
import com.belbera.activity.ProfileActivity;
import com.belbera.activity.ProfileActivityNew;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.profilegamification.ProfileGamificationActivity;
import com.belbera.stubserver.StubState;
import com.belbera.test.TestWalletActivity;
import com.belbera.utils.FirebaseSimulator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile screens (ProfileActivityNew, ProfileActivity with FragmentProfile, profile
 * completion) used by a user who logged in through the login screen.
 */
public class ProfileTest extends ServerTest {

    /** Logs in through LoginActivity, as a user would. */
    static void logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
    }

    private StubState.User fan() {
        return server.state().findUser("fan@example.com");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the positive button of the confirmation dialog shown last. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void editDialogSubmitUpdatesNameAndMobile() {
        logIn("fan@example.com", "fan12345");
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        assertEquals("Asha", text(profile, R.id.tvUsername));
        profile.findViewById(R.id.iv_edit_profile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Asha", ((EditText) dialog.findViewById(R.id.ed_first_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.ed_first_name)).setText("Asha Rani");
        ((EditText) dialog.findViewById(R.id.ed_last_name)).setText("Verma");
        ((EditText) dialog.findViewById(R.id.ed_number)).setText("9876543210");
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Asha Rani", fan().firstName);
        assertEquals("9876543210", fan().mobile);
        assertEquals("Asha Rani", text(profile, R.id.tvUsername));
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editInputIsCheckedInOrderAndNothingIsSentUntilValid() {
        logIn("fan@example.com", "fan12345");
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        profile.findViewById(R.id.iv_edit_profile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText first = dialog.findViewById(R.id.ed_first_name);
        EditText last = dialog.findViewById(R.id.ed_last_name);
        EditText mobile = dialog.findViewById(R.id.ed_number);
        first.setText(" ");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("First Name must not be empty", ShadowToast.getTextOfLatestToast());
        first.setText("Asha<3");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Invalid First Name", first.getError().toString());
        first.setText("Asha");
        last.setText("");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Last Name must not be empty", ShadowToast.getTextOfLatestToast());
        last.setText("Verma");
        mobile.setText("12345");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("", fan().lastName);
    }

    @Test
    public void changePasswordForEmailLogin() {
        logIn("fan@example.com", "fan12345");
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        profile.findViewById(R.id.ll_change_password).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.et_current_password)).setText("wrong123");
        ((EditText) reset.findViewById(R.id.et_new_password)).setText("secret99");
        ((EditText) reset.findViewById(R.id.et_confirm_password)).setText("secret99");
        reset.findViewById(R.id.btn_reset_submit).performClick();
        waitFor(() -> !reset.isShowing());
        assertEquals("The current password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        profile.findViewById(R.id.ll_change_password).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_current_password)).setText("fan12345");
        ((EditText) again.findViewById(R.id.et_new_password)).setText("secret99");
        ((EditText) again.findViewById(R.id.et_confirm_password)).setText("secret99");
        again.findViewById(R.id.btn_reset_submit).performClick();
        waitFor(() -> !again.isShowing());
        assertEquals("Your password has been changed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(server.state().passwordMatches(fan(), "secret99"));
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndOpensTheLoginChooser() {
        logIn("fan@example.com", "fan12345");
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        profile.findViewById(R.id.txtLogOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(PPSharedPreference.getInstance().getPreferences().getString("auth_token", "").isEmpty());
        profile.findViewById(R.id.txtLogOut).performClick();
        confirm();
        assertEquals("", PPSharedPreference.getInstance().getPreferences().getString("auth_token", ""));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginSignupActivity_Old.class.getName(), next.getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void coinsWalletAndSimulatorEntries() {
        server.state().register("tester@example.com", "tester123", "Tess", "", "email");
        logIn("tester@example.com", "tester123");
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        profile.findViewById(R.id.layoutBuyCoins).performClick();
        assertEquals(ActivityPurchaseCoins.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.nav_ll_wallet).performClick();
        assertEquals(TestWalletActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.tv_toolbar_title).performClick();
        assertEquals(FirebaseSimulator.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        logIn("fan@example.com", "fan12345");
        ProfileActivityNew fanProfile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        fanProfile.findViewById(R.id.tv_toolbar_title).performClick();
        assertNull(shadowOf(fanProfile).getNextStartedActivity());
    }

    @Test
    public void completionRisesAfterFillingAStepAndTheMessageIsShown() {
        logIn("fan@example.com", "fan12345");
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class).setup().get();
        profile.findViewById(R.id.ll_edit).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(311, started.requestCode);
        Intent open = started.intent;
        ProfileGamificationActivity gamification = Robolectric.buildActivity(ProfileGamificationActivity.class, open).setup().get();
        // First name and verified e-mail: 2 of 7 steps.
        assertEquals("29%", text(gamification, R.id.tv_percent_completed));
        ((EditText) gamification.findViewById(R.id.et_first_name)).setText("");
        gamification.findViewById(R.id.btn_submit).performClick();
        assertEquals("First Name must not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) gamification.findViewById(R.id.et_first_name)).setText("Asha");
        ((EditText) gamification.findViewById(R.id.et_last_name)).setText("Verma");
        gamification.findViewById(R.id.rb_female).performClick();
        gamification.findViewById(R.id.btn_submit).performClick();
        waitFor(gamification::isFinishing);
        assertEquals("Verma", fan().lastName);
        assertEquals(Activity.RESULT_OK, shadowOf(gamification).getResultCode());
        shadowOf(profile).receiveResult(open, Activity.RESULT_OK, shadowOf(gamification).getResultIntent());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(profile.getString(R.string.str_profile_updated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ProfileGamificationActivity reopened = Robolectric.buildActivity(ProfileGamificationActivity.class).setup().get();
        assertEquals("57%", text(reopened, R.id.tv_percent_completed));
    }

    @Test
    public void profilePageShowsServerCoinsAndLogsOut() {
        logIn("fan@example.com", "fan12345");
        server.state().credit(fan(), 40, "reward", "Bonus", fan().id);
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        String coins = String.valueOf(fan().coins);
        waitFor(() -> coins.equals(text(page, R.id.tvCoins)));
        page.findViewById(R.id.txtLogOut).performClick();
        confirm();
        assertEquals("", PPSharedPreference.getInstance().getPreferences().getString("auth_token", ""));
        assertEquals(LoginSignupActivity_Old.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
