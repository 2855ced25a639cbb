/*
 * Drives the profile screens end to end against the stub server, starting from a real login
 * through LoginActivity so the session token and the user come from the server. logIn returns the
 * HomeScreen the login starts, and openProfile taps its header to reach ProfileActivityNew. The
 * other helpers answer dialogs, permission requests and activity results in place of the platform.
 * Assertions read the server's StubState for what was really sent, such as names, uploads and
 * passwords, and read the screens, toasts and alerts for what the user sees. The photo rules run
 * on both ProfileActivityNew and ProfileActivity through one shared helper.
 */
package com.belbera.profile;

import static com.belbera.home.HomeTests.relayout;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginActivity;
import com.belbera.activity.LoginSignupActivity_Old;
import com.belbera.activity.ProfileActivity;
import com.belbera.activity.ProfileActivityNew;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.profilegamification.ProfileGamificationActivity;
import com.belbera.stubserver.StubState;
import com.belbera.utils.FirebaseSimulator;
import com.belbera.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The profile screens (ProfileActivityNew, ProfileActivity with FragmentProfile, profile
 * completion) used by a user who logged in through the login screen.
 */
public class ProfileTest extends ServerTest {

    /** Logs in through LoginActivity, as a user would, and opens the HomeScreen it starts. */
    static HomeScreen logIn(String email, String password) {
        // A fresh login screen is built on each call, so one test can log in several users in
        // turn.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        // Login finishes only after the server answers; the HomeScreen is built from the intent it
        // started once it has finished.
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(HomeScreen.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Taps the HomeScreen header, which opens the profile. */
    static ProfileActivityNew openProfile(HomeScreen home) {
        home.findViewById(R.id.ll_user_header).performClick();
        // The profile is built from the intent the header click started, so any extras HomeScreen
        // puts on it reach the profile as they would in the app.
        return Robolectric.buildActivity(ProfileActivityNew.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private StubState.User fan() {
        // The user record is read again on each call, so assertions see what the app has just
        // saved on the server.
        return server.state().findUser("fan@example.com");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String token() {
        // An empty default makes a missing token and a cleared one read the same, which the logout
        // checks rely on.
        return PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
    }

    /** Clicks a button of the dialog shown last. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's handler, and anything it posts, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the edit dialog, picks a photo in the gallery or leaves the camera, and returns the dialog. */
    private static Dialog editWithPhoto(Activity screen, int editId, boolean gallery) {
        screen.findViewById(editId).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.ivCamera).performClick();
        // The photo sheet offers gallery or camera; the chosen row starts an activity for result,
        // which is answered below.
        ShadowDialog.getLatestDialog().findViewById(gallery ? R.id.tv_choose_picture : R.id.tv_take_picture).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/8");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small valid PNG is served for the picked URI, so decoding and upload handle real image
        // bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Gallery answers RESULT_OK with the URI. The camera answers RESULT_CANCELED, which is how
        // leaving the camera without a photo is played out.
        shadowOf(screen).receiveResult(started, gallery ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(picked));
        return edit;
    }

    private void submitName(Dialog edit, String firstName) {
        ((EditText) edit.findViewById(R.id.ed_first_name)).setText(firstName);
        ((EditText) edit.findViewById(R.id.ed_last_name)).setText("Verma");
        ((EditText) edit.findViewById(R.id.ed_number)).setText("9876543210");
        // Lets main-thread work posted by the field edits and the photo result run before the
        // submit click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.findViewById(R.id.btn_submit).performClick();
        // The dialog closes once the save is done, and the server-state check that follows
        // confirms the new first name was stored.
        waitFor(() -> !edit.isShowing());
        assertEquals(firstName, fan().firstName);
    }

    /**
     * On a profile screen: a photo is sent once; neither a camera left without a photo nor a photo
     * picked in a dialog closed with closeId goes with a later edit.
     */
    private void editsSendOnlyTheSubmittedPhoto(Activity screen, int editId, int closeId) throws Exception {
        // Granting both permissions up front lets the camera icon go straight to the picture sheet
        // without a permission prompt.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A camera activity with a matching ACTION_IMAGE_CAPTURE filter is registered, so the
        // take-picture row finds an app and really starts the capture intent.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The first edit submits a gallery photo and makes exactly one upload. The second leaves
        // the camera and submits, and the third picks a photo but is closed with closeId. The
        // fourth, opened fresh, submits with no new photo, so the count is still one at the end.
        submitName(editWithPhoto(screen, editId, true), "Asha A");
        assertEquals(1, server.state().uploads.size());
        submitName(editWithPhoto(screen, editId, false), "Asha B");
        editWithPhoto(screen, editId, true).findViewById(closeId).performClick();
        screen.findViewById(editId).performClick();
        submitName(ShadowDialog.getLatestDialog(), "Asha C");
        assertEquals(1, server.state().uploads.size());
    }

    @Test
    public void editDialogSendsNameMobileAndTheGalleryPictureChosenAfterPermissionGrant() {
        // Covers the whole path from the shown profile through permissions, gallery pick and
        // submit to the updated server record and screen.
        ProfileActivityNew profile = openProfile(logIn("fan@example.com", "fan12345"));
        assertEquals("Asha", text(profile, R.id.tvUsername));
        assertEquals(String.valueOf(fan().coins), text(profile, R.id.tvXpCount));
        RecyclerView badges = profile.findViewById(R.id.rcv_badges_list);
        // relayout makes the badge list bind its rows, which it would not have done before a
        // layout pass, so child views can be counted.
        relayout(badges);
        assertEquals(2, badges.getChildCount());
        assertEquals("Super Fan", ((TextView) badges.getChildAt(1).findViewById(R.id.tv_badge_name)).getText().toString());
        profile.findViewById(R.id.iv_edit_profile).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.ivCamera).performClick();
        // The camera icon first requests permissions; the test answers that request with a grant
        // for each permission asked, and only then does the picture sheet appear.
        String[] asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        profile.onRequestPermissionsResult(777, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Returning the picked URI to the screen adds the photo to the still-open dialog; the
        // prefilled first name checked next survives it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals("Asha", ((EditText) edit.findViewById(R.id.ed_first_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.ed_first_name)).setText("Asha Rani");
        ((EditText) edit.findViewById(R.id.ed_last_name)).setText("Verma");
        ((EditText) edit.findViewById(R.id.ed_number)).setText("9876543210");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !edit.isShowing());
        assertEquals("Asha Rani", fan().firstName);
        assertEquals("9876543210", fan().mobile);
        // Uploads hold the raw bytes received, so equality with the PNG shows the picked image was
        // sent unchanged.
        assertArrayEquals(png.toByteArray(), server.state().uploads.values().iterator().next());
        assertEquals("Asha Rani", text(profile, R.id.tvUsername));
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editSendsAPhotoOnceAndNoneAfterTheCameraIsLeftOrTheDialogClosed() throws Exception {
        editsSendOnlyTheSubmittedPhoto(openProfile(logIn("fan@example.com", "fan12345")), R.id.iv_edit_profile, R.id.iv_cancel_dialog);
    }

    @Test
    public void editInputIsCheckedInOrderAndNothingIsSentUntilValid() {
        ProfileActivityNew profile = openProfile(logIn("fan@example.com", "fan12345"));
        profile.findViewById(R.id.iv_edit_profile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText first = dialog.findViewById(R.id.ed_first_name);
        EditText last = dialog.findViewById(R.id.ed_last_name);
        // Checks run in order and stop at the first failure: a blank first name gives a toast,
        // invalid characters give a field error, and a missing last name gives a toast. A
        // five-digit mobile gives the invalid-number toast. Even after idling, the dialog stays
        // open and the server still has no last name, so nothing was sent.
        first.setText(" ");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("First Name must not be empty", ShadowToast.getTextOfLatestToast());
        first.setText("Asha<3");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Invalid First Name", first.getError().toString());
        first.setText("Asha");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Last Name must not be empty", ShadowToast.getTextOfLatestToast());
        last.setText("Verma");
        ((EditText) dialog.findViewById(R.id.ed_number)).setText("12345");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("", fan().lastName);
    }

    @Test
    public void changePasswordForEmailLogin() {
        ProfileActivityNew profile = openProfile(logIn("fan@example.com", "fan12345"));
        List<CharSequence> answers = new ArrayList<>();
        // A wrong current password is tried first, then the right one. Each attempt opens a new
        // dialog, and the server's answer appears in an alert once that dialog closes.
        for (String current : new String[]{"wrong123", "fan12345"}) {
            profile.findViewById(R.id.ll_change_password).performClick();
            Dialog reset = ShadowDialog.getLatestDialog();
            ((EditText) reset.findViewById(R.id.et_current_password)).setText(current);
            ((EditText) reset.findViewById(R.id.et_new_password)).setText("secret99");
            ((EditText) reset.findViewById(R.id.et_confirm_password)).setText("secret99");
            reset.findViewById(R.id.btn_reset_submit).performClick();
            waitFor(() -> !reset.isShowing());
            answers.add(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertEquals(Arrays.asList("The current password is incorrect.", "Your password has been changed."), answers);
        // Only the second attempt changed the password, and the server now accepts the new one.
        assertTrue(server.state().passwordMatches(fan(), "secret99"));
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndOpensTheLoginChooser() {
        ProfileActivityNew profile = openProfile(logIn("fan@example.com", "fan12345"));
        profile.findViewById(R.id.txtLogOut).performClick();
        // The negative answer only cancels, so the stored token is still present.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(token().isEmpty());
        profile.findViewById(R.id.txtLogOut).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming clears the stored token and starts the login chooser, and the profile
        // finishes so back cannot return to it.
        assertEquals("", token());
        assertEquals(LoginSignupActivity_Old.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void titleOpensTheSimulatorOnlyForInternalUsers() {
        // Registers a second user on the stub server. That user's title tap is expected to start
        // FirebaseSimulator, while the first user's tap starts nothing.
        server.state().register("tester@example.com", "tester123", "Tess", "", "email");
        ProfileActivityNew profile = openProfile(logIn("tester@example.com", "tester123"));
        assertEquals("Id: tester@example.com", text(profile, R.id.tvMailId));
        profile.findViewById(R.id.tv_toolbar_title).performClick();
        assertEquals(FirebaseSimulator.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        ProfileActivityNew fanProfile = openProfile(logIn("fan@example.com", "fan12345"));
        fanProfile.findViewById(R.id.tv_toolbar_title).performClick();
        // No started activity is recorded, so the title tap was ignored for this user.
        assertNull(shadowOf(fanProfile).getNextStartedActivity());
    }

    @Test
    public void completionRisesAfterFillingAStepAndTheMessageIsShown() {
        ProfileActivityNew profile = openProfile(logIn("fan@example.com", "fan12345"));
        profile.findViewById(R.id.ll_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // The completion screen is opened for result, so the profile can react when it finishes.
        assertEquals(311, started.requestCode);
        ProfileGamificationActivity gamification = Robolectric.buildActivity(ProfileGamificationActivity.class, started.intent).setup().get();
        // First name and verified e-mail: 2 of 7 steps.
        assertEquals("29%", text(gamification, R.id.tv_percent_completed));
        ((EditText) gamification.findViewById(R.id.et_last_name)).setText("Verma");
        gamification.findViewById(R.id.rb_female).performClick();
        gamification.findViewById(R.id.btn_submit).performClick();
        waitFor(gamification::isFinishing);
        assertEquals("Verma", fan().lastName);
        assertEquals(Activity.RESULT_OK, shadowOf(gamification).getResultCode());
        // The result is handed back by hand because the two activities were built separately; an
        // OK result makes the profile show the profile-updated alert.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(gamification).getResultIntent());
        assertEquals(profile.getString(R.string.str_profile_updated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ProfileGamificationActivity reopened = Robolectric.buildActivity(ProfileGamificationActivity.class).setup().get();
        // Adding last name and gender brings completion to 4 of 7 steps. That is 57.14%, shown as
        // 57%, while the earlier 2 of 7, 28.57%, was shown as 29%, so the shown value is rounded
        // to the nearest whole percent.
        assertEquals("57%", text(reopened, R.id.tv_percent_completed));
    }

    @Test
    public void profilePageEditSendsAPhotoOnceAndNoneAfterTheCameraIsLeftOrTheDialogCancelled() throws Exception {
        logIn("fan@example.com", "fan12345");
        // The same photo rules hold on ProfileActivity, whose edit opens from ll_edit and whose
        // dialog is closed with btn_cancel_dialog.
        editsSendOnlyTheSubmittedPhoto(Robolectric.buildActivity(ProfileActivity.class).setup().get(), R.id.ll_edit, R.id.btn_cancel_dialog);
    }

    @Test
    public void profilePageShowsServerCoinsAndLogsOut() {
        logIn("fan@example.com", "fan12345");
        // Coins are credited on the server after login, so the page has to show the server's
        // balance; the wait polls until the shown count matches it.
        server.state().credit(fan(), 40, "reward", "Bonus", fan().id);
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        String coins = String.valueOf(fan().coins);
        waitFor(() -> coins.equals(text(page, R.id.tvCoins)));
        page.findViewById(R.id.txtLogOut).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", token());
        assertEquals(LoginSignupActivity_Old.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
