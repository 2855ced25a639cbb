/*
 * Books private video calls against the stub server. openForm sets the fan's coins, logs in, opens
 * home, waits for the artist config and taps the private call banner, then builds the form from
 * the intent that tap started. Tests pick durations and languages from list popups through pick
 * and a country from the country dialog, fill fields through type and read them through text. They
 * then check what the stub stored, the wallet the app shows, the booked screen, the call list, epu
 * mobile verification and the order of form checks. The prices seen are 300 coins for 5 minutes
 * and 550 for 10.
 */
package com.belbera.greetings;

import static com.belbera.home.HomeTests.logIn;
import static com.belbera.home.HomeTests.openHome;
import static com.belbera.home.HomeTests.relayout;
import static com.belbera.home.HomeTests.tapBanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.PrivateCallBookedActivity;
import com.belbera.activity.PrivateCallListActivity;
import com.belbera.activity.RequestPrivateCallActivity;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.stubserver.StubState;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Booking a private video call (RequestPrivateCallActivity, from the home banner), the booked
 * screen and the list of the user's calls.
 */
public class PrivateCallTest extends ServerTest {

    /**
     * Position of the private call entry in the home banner row.
     */
    private static final int PRIVATE_CALL_BANNER = 4;

    /** Logs the fan in with the given coins and opens the call form from the home banner. */
    private RequestPrivateCallActivity openForm(long coins) {
        StubState.User fan = server.state().findUser("fan@example.com");
        // The coins are set in the stub before logging in, so the app's wallet begins from this
        // amount.
        fan.coins = coins;
        fan.rewarded = true;
        logIn();
        HomeScreen home = openHome();
        // The wait makes sure the artist config is present before the banner is tapped.
        waitFor(() -> SingletonUserInfo.getInstance().getArtistConfig() != null);
        tapBanner(home, PRIVATE_CALL_BANNER);
        // Reusing the intent the home screen started carries along whatever extras it put on it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RequestPrivateCallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RequestPrivateCallActivity.class, intent).setup().get();
    }

    /** Taps a row of the list popup shown last. */
    private static void pick(int position) {
        // The popup is found through the application shadow as the latest list popup window. The
        // click passes null for the view and uses the position as both position and id.
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        rows.performItemClick(null, position, position);
    }

    private static void type(RequestPrivateCallActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCallWithAChosenDurationCountryAndLanguageIsBooked() {
        // Set before openForm so the form prefills the phone from the stored user.
        server.state().findUser("fan@example.com").mobile = "7700900123";
        RequestPrivateCallActivity form = openForm(1000);
        assertEquals("fan@example.com", text(form, R.id.et_email));
        assertEquals("7700900123", text(form, R.id.et_phone_num));
        assertEquals("5 minutes", text(form, R.id.tv_duration));
        // 5 minutes is the default and costs 300, shown at the end of the submit label.
        assertTrue(text(form, R.id.tv_submit).endsWith("300"));

        form.findViewById(R.id.tv_duration).performClick();
        pick(1);
        assertEquals("10 minutes", text(form, R.id.tv_duration));
        // Picking the second duration switches to 10 minutes and the price to 550.
        assertTrue(text(form, R.id.tv_submit).endsWith("550"));

        form.findViewById(R.id.tv_phone_code).performClick();
        Dialog countries = ShadowDialog.getLatestDialog();
        ListView countryRows = countries.findViewById(R.id.lv_countries);
        // The row at this position fills the field with +44. The stored mobile_code below is the
        // same code without the plus sign.
        countryRows.performItemClick(null, 187, 187);
        assertEquals("+44", text(form, R.id.tv_phone_code));

        form.findViewById(R.id.tv_pref_lang).performClick();
        pick(1);
        // The second language row shows Hindi and is sent as its id lang_hi.
        assertEquals("Hindi", text(form, R.id.tv_pref_lang));

        type(form, R.id.et_write_message, "Hello!");
        // The counter compares the characters typed with a limit of 250: "Hello!" has 6.
        assertEquals("6/250", text(form, R.id.tv_msg_counter));
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
        form.findViewById(R.id.ll_request_btn).performClick();
        waitFor(form::isFinishing);

        JsonObject call = server.state().findUser("fan@example.com").privateCalls.get(0);
        assertEquals(10, call.get("duration").getAsInt());
        assertEquals("44", call.get("mobile_code").getAsString());
        assertEquals("lang_hi", call.get("language_id").getAsString());
        // 1000 coins minus 550 for the 10 minutes leaves 450 in the app's wallet.
        assertEquals("450", SingletonUserInfo.getInstance().getWalletBalance());

        // The booked screen shows the order id and leads to the list of calls.
        Intent booked = shadowOf(form).getNextStartedActivity();
        PrivateCallBookedActivity done = Robolectric.buildActivity(PrivateCallBookedActivity.class, booked).setup().get();
        assertTrue(text(done, R.id.tv_message).endsWith("We will contact you at fan@example.com to schedule it."));
        // The order id shown is the passbook_id the stub gave the booked call.
        assertEquals("Your order Id - " + call.get("passbook_id").getAsString(), text(done, R.id.tv_order_id));
        done.findViewById(R.id.tv_requests_btn).performClick();
        assertEquals(PrivateCallListActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // The list is built on its own and checked once its request returns one row.
        PrivateCallListActivity list = Robolectric.buildActivity(PrivateCallListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_history);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        relayout(rows);
        assertEquals(list.getString(R.string.str_call_duration, 10), ((TextView) rows.getChildAt(0).findViewById(R.id.tv_history_title)).getText().toString());
    }

    @Test
    public void anEpuUserVerifiesTheMobileWithACodeAfterBookingAndIsNotAskedAgain() {
        StubState.User fan = server.state().findUser("fan@example.com");
        // In the epu bucket the app treats the user as an epu user once the login data arrives,
        // which the wait below confirms.
        fan.bucket = "epu";
        RequestPrivateCallActivity form = openForm(1000);
        waitFor(() -> SingletonUserInfo.getInstance().isEpuUser());
        type(form, R.id.et_phone_num, "9876543210");
        type(form, R.id.et_write_message, "Hi");
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
        form.findViewById(R.id.ll_request_btn).performClick();
        waitFor(form::isFinishing);
        Intent booked = shadowOf(form).getNextStartedActivity();
        // Building the booked screen is what brings up the verification dialog.
        Robolectric.buildActivity(PrivateCallBookedActivity.class, booked).setup();

        Dialog verify = ShadowDialog.getLatestDialog();
        EditText code = verify.findViewById(R.id.et_verify_mobile_otp);
        ((EditText) verify.findViewById(R.id.et_verify_mobile)).setText("9876543210");
        // The first submit with a mobile number sends a code and reveals the code field.
        verify.findViewById(R.id.bt_verify_mobile_submit).performClick();
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        code.setText("1");
        verify.findViewById(R.id.bt_verify_mobile_submit).performClick();
        // A wrong code keeps the dialog open and puts the stub's error on the code field.
        waitFor(() -> code.getError() != null);
        assertEquals("The OTP is invalid or has expired.", code.getError().toString());
        assertTrue(verify.isShowing());
        // latestOtp returns the code the stub generated for that number.
        code.setText(server.latestOtp("9876543210"));
        verify.findViewById(R.id.bt_verify_mobile_submit).performClick();
        waitFor(() -> !verify.isShowing());

        assertTrue(SingletonUserInfo.getInstance().isMobileVerified());
        // Verification is recorded both in the app's user data and in the stub.
        assertTrue(fan.mobileVerified);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Verified", shadowOf(message).getMessage().toString());
        Robolectric.buildActivity(PrivateCallBookedActivity.class, booked).setup();
        // A second booked screen raises no new dialog, since the latest one is still the Verified
        // message, so a verified user is not asked again.
        assertSame(message, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFormIsCheckedInOrderAndAShortBalanceIsOfferedARecharge() {
        // 100 coins is below the 300 that the default duration costs.
        openForm(100);
        // The form as restored after the app was restarted: the stored user and config are read.
        SingletonUserInfo.instance = null;
        RequestPrivateCallActivity form = Robolectric.buildActivity(RequestPrivateCallActivity.class).setup().get();
        assertEquals("fan@example.com", text(form, R.id.et_email));
        // The recharge row shows because the wallet cannot pay the default price.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_recharge_now).getVisibility());
        String[] expected = {"Please enter a valid email ID", "Please enter a valid mobile number",
                "Please enter a message for " + form.getString(R.string.str_celeb_first_name),
                form.getString(R.string.activity_greeting_options_error_agree_to_terms)};
        type(form, R.id.et_email, "fan@example");
        type(form, R.id.et_phone_num, "98765");
        // Each tap reports only the first failing check, and fixing that field exposes the next
        // one. This proves the order: email, mobile, message, then terms.
        for (int step = 0; step < expected.length; step++) {
            form.findViewById(R.id.ll_request_btn).performClick();
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
            switch (step) {
                case 0: type(form, R.id.et_email, "fan@example.com"); break;
                case 1: type(form, R.id.et_phone_num, "9876543210"); break;
                case 2: type(form, R.id.et_write_message, "Hi"); break;
                default: ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
            }
        }
        // With every field valid, the balance check runs last, offers the recharge and books
        // nothing.
        form.findViewById(R.id.ll_request_btn).performClick();
        AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Enough Coins", shadowOf(recharge).getTitle().toString());
        assertTrue(server.state().findUser("fan@example.com").privateCalls.isEmpty());
    }

    @Test
    public void theBalanceAtTheTapIsCheckedAgainstTheChosenDurationsPrice() {
        RequestPrivateCallActivity form = openForm(100);
        form.findViewById(R.id.tv_duration).performClick();
        pick(1);
        type(form, R.id.et_phone_num, "9876543210");
        type(form, R.id.et_write_message, "Hi");
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
        // Coins bought meanwhile: 400 pays the 5 minutes but not the 10 chosen; 1000 pays them.
        SingletonUserInfo.getInstance().setWalletBalance("400");
        // Only the app's wallet was raised to 400. It covers the 300 for 5 minutes but not the 550
        // for the chosen 10, so the balance is compared at the tap with the chosen price.
        form.findViewById(R.id.ll_request_btn).performClick();
        assertEquals("Not Enough Coins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Both server and app now hold 1000, so the booking goes through, and the server keeps 450
        // after taking 550.
        server.state().findUser("fan@example.com").coins = 1000;
        SingletonUserInfo.getInstance().setWalletBalance("1000");
        form.findViewById(R.id.ll_request_btn).performClick();
        waitFor(form::isFinishing);
        assertEquals(450, server.state().findUser("fan@example.com").coins);
    }

    @Test
    public void theFormOpensAndClosesWithoutAPrivateCallSection() {
        server.state().seed.getAsJsonObject("artistconfig").remove("private_video_call");
        logIn();
        openHome();
        waitFor(() -> SingletonUserInfo.getInstance().getArtistConfig() != null);
        // Without the private_video_call section, the form still opens with the email prefilled
        // and finishes on back.
        RequestPrivateCallActivity form = Robolectric.buildActivity(RequestPrivateCallActivity.class).setup().get();
        assertEquals("fan@example.com", text(form, R.id.et_email));
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }
}
