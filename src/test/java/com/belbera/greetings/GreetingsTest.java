/*
 * Drives the greeting flows from the home screen: the options page reached through a home banner,
 * the guide reached through the side menu, the request form, the waitlist and the user's list of
 * greetings. Tests open HomeScreen through the shared HomeTests helpers and read the fragment
 * placed in the home container through shown. They then assert on what the stub server stored,
 * such as the quota and a user's greetings. The quota picks the route: with quota left a request
 * opens the form, and with none it opens the waitlist. Terms acceptance is kept in
 * PPSharedPreference, and the shown price survives a reset of SingletonUserInfo.
 */
package com.belbera.greetings;

import static com.belbera.home.HomeTests.logIn;
import static com.belbera.home.HomeTests.nextStarted;
import static com.belbera.home.HomeTests.openHome;
import static com.belbera.home.HomeTests.relayout;
import static com.belbera.home.HomeTests.tapBanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginSignupActivity_Old;
import com.belbera.activity.RequestGreetingActivity;
import com.belbera.activity.VideoGreetingListActivity;
import com.belbera.activity.WaitlistActivity;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.fragment.GreetingOptionsFragment;
import com.belbera.utils.WebViewDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Greetings: the options page (greeting banner), the guide (menu's Greetings bucket), the
 * request form, the waitlist and the user's list of greetings.
 */
public class GreetingsTest extends ServerTest {

    /**
     * Positions in the home banner row and in the side menu. Menu index 2 is the Greetings entry
     * in the menu order that HomeFeedTest checks.
     */
    private static final int GREETING_BANNER = 3, GREETINGS_MENU = 2;

    private static View shown(HomeScreen home) {
        // The fragment swap may still be pending after a tap, so the wait covers the moment before
        // the container holds anything. requireView then throws if the fragment has no view.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container) != null);
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
        return fragment.requireView();
    }

    @Test
    public void aRequestGoesToTheFormWithQuotaLeftAndToTheWaitlistWithout() {
        logIn();
        HomeScreen home = openHome();
        tapBanner(home, GREETING_BANNER);
        View options = shown(home);
        assertEquals("200", ((TextView) options.findViewById(R.id.tv_coins_amount)).getText().toString());
        options.findViewById(R.id.tv_how_it_works).performClick();
        // How it works builds the video URL on the stub server's base URL and passes it in the
        // VIDEO_URL extra.
        assertEquals(server.baseUrl() + "media/how-greetings-work.mp4", shadowOf(home).getNextStartedActivity().getStringExtra("VIDEO_URL"));
        options.findViewById(R.id.ll_terms_conditions).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebViewDialog);

        options.findViewById(R.id.cv_greeting_request).performClick();
        // Without the terms box ticked, the request is refused with a toast and nothing is
        // started.
        assertEquals(home.getString(R.string.activity_greeting_options_error_agree_to_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) options.findViewById(R.id.cb_terms_conditions)).setChecked(true);
        options.findViewById(R.id.cv_greeting_request).performClick();
        // The route depends on the quota the server reports, which arrives asynchronously, hence
        // the wait for a started activity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RequestGreetingActivity.class.getName(), nextStarted(home));

        // With the quota at zero, the same tap goes to the waitlist instead.
        server.state().greetingsQuota = 0;
        options.findViewById(R.id.cv_greeting_request).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(WaitlistActivity.class.getName(), nextStarted(home));

        // The form: a blank message is refused; a filled one is sent and the screen closes.
        server.state().greetingsQuota = 3;
        // The quota is back at 3 so the submission is accepted. The form is built on its own
        // rather than from the started intent.
        RequestGreetingActivity form = Robolectric.buildActivity(RequestGreetingActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_greeting_name)).setText("Mira");
        // Only the name is filled, so the message check refuses the send.
        form.findViewById(R.id.btn_request_greeting).performClick();
        assertEquals(form.getString(R.string.str_greeting_enter_message), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_greeting_message)).setText("Happy birthday, Mira!");
        form.findViewById(R.id.btn_request_greeting).performClick();
        waitFor(form::isFinishing);
        JsonObject sent = server.state().findUser("fan@example.com").greetings.get(0);
        assertEquals("Mira", sent.get("name").getAsString());
        assertEquals("Happy birthday, Mira!", sent.get("message").getAsString());
        // One sent request takes the quota from 3 to 2.
        assertEquals(2, server.state().greetingsQuota);
        // The wallet after sending equals the server's coin count, so the app took the balance
        // from the server.
        assertEquals(String.valueOf(server.state().findUser("fan@example.com").coins),
                SingletonUserInfo.getInstance().getWalletBalance());

        // "My greetings" lists it.
        options.findViewById(R.id.ll_my_greetings).performClick();
        assertEquals(VideoGreetingListActivity.class.getName(), nextStarted(home));
        // The list screen is built directly, and its row appears once the greetings request
        // returns. relayout then creates the row views to read.
        VideoGreetingListActivity list = Robolectric.buildActivity(VideoGreetingListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_history);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        relayout(rows);
        assertEquals("Mira", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_history_title)).getText().toString());
    }

    @Test
    public void leavingTheOptionsWhileTheQuotaLoadsStillRoutesTheRequest() {
        logIn();
        HomeScreen home = openHome();
        tapBanner(home, GREETING_BANNER);
        View options = shown(home);
        ((CheckBox) options.findViewById(R.id.cb_terms_conditions)).setChecked(true);
        // The request tap starts the quota lookup. Switching to the Greetings menu entry before it
        // answers replaces the options fragment, and executePendingTransactions applies that
        // switch at once, so the answer arrives after the page is gone.
        options.findViewById(R.id.cv_greeting_request).performClick();
        ((RecyclerView) home.findViewById(R.id.rv_nav_menu)).getChildAt(GREETINGS_MENU).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RequestGreetingActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void howItWorksWithoutAGreetingsSectionSaysSo() {
        // Without the shoutout section in the artist config, How it works has no video to open and
        // shows the generic error toast.
        server.state().seed.getAsJsonObject("artistconfig").remove("shoutout");
        logIn();
        HomeScreen home = openHome();
        tapBanner(home, GREETING_BANNER);
        shown(home).findViewById(R.id.tv_how_it_works).performClick();
        assertEquals(home.getString(R.string.txt_something_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGuideAsksForLoginAndTermsAndRemembersThem() {
        HomeScreen guestHome = openHome();
        ((RecyclerView) guestHome.findViewById(R.id.rv_nav_menu)).getChildAt(GREETINGS_MENU).performClick();
        View guide = shown(guestHome);
        assertEquals("Greetings", ((TextView) guide.findViewById(R.id.tv_greeting_title)).getText().toString());
        assertEquals("200", ((TextView) guide.findViewById(R.id.tv_request_price)).getText().toString());
        // As a guest, entering the room raises the login prompt, whose positive button opens the
        // login screen.
        guide.findViewById(R.id.ll_enter_room).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(LoginSignupActivity_Old.class.getName(), nextStarted(guestHome));

        logIn();
        // A fresh HomeScreen after login, with its controller kept for the recreate below. The
        // wait for six menu rows makes sure the menu is built before a row is tapped.
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        waitFor(() -> home.<RecyclerView>findViewById(R.id.rv_nav_menu).getChildCount() == 6);
        ((RecyclerView) home.findViewById(R.id.rv_nav_menu)).getChildAt(GREETINGS_MENU).performClick();
        View loggedIn = shown(home);
        loggedIn.findViewById(R.id.ll_enter_room).performClick();
        assertEquals(home.getString(R.string.activity_greeting_options_error_agree_to_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) loggedIn.findViewById(R.id.cb_terms_conditions)).setChecked(true);
        loggedIn.findViewById(R.id.ll_enter_room).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RequestGreetingActivity.class.getName(), nextStarted(home));
        assertTrue(home.initialized);
        // Accepting the terms is persisted in preferences, which the restored page below reads.
        assertTrue(PPSharedPreference.getInstance().isGreetingTermsAccepted());

        // The options page restored after the app was restarted shows the stored price, and the
        // terms already accepted.
        home.openCelebyteFragment();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container) instanceof GreetingOptionsFragment);
        // Clearing the singleton and recreating the activity mimics a restarted process, so the
        // price and the terms state must come from storage.
        SingletonUserInfo.instance = null;
        controller.recreate();
        View options = controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_home_container).requireView();
        assertEquals("200", ((TextView) options.findViewById(R.id.tv_coins_amount)).getText().toString());
        // Once the terms are accepted, their row is hidden and the box stays checked.
        assertEquals(View.GONE, options.findViewById(R.id.ll_terms_conditions).getVisibility());
        assertTrue(((CheckBox) options.findViewById(R.id.cb_terms_conditions)).isChecked());
    }
}
