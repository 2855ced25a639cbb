/*
 * Checks where taps on the home screen lead for a logged-in user, using the HomeTests helpers and
 * the test server that ServerTest provides as server. Each test logs in, opens the feed, taps a
 * banner page, a "View all" link or a menu entry, and then reads one of three results: the latest
 * dialog, the next intent HomeScreen started, or the fragment placed in fl_home_container. Started
 * intents are taken off the queue one at a time, so each check reads the start caused by the tap
 * just before it.
 */
package com.belbera.home;

import static com.belbera.home.HomeTests.logIn;
import static com.belbera.home.HomeTests.nextStarted;
import static com.belbera.home.HomeTests.openHome;
import static com.belbera.home.HomeTests.relayout;
import static com.belbera.home.HomeTests.row;
import static com.belbera.home.HomeTests.tapBanner;
import static com.belbera.home.HomeTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.ActivityGoLiveAgora;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.ProfileActivity;
import com.belbera.activity.RequestPrivateCallActivity;
import com.belbera.fragment.GreetingOptionsFragment;
import com.belbera.fragment.GreetingsGuideFragment;
import com.belbera.test.TestWalletActivity;
import com.belbera.utils.LiveEndedDialog;
import com.belbera.utils.NotificationPreviewDialog;
import com.belbera.wardrobe.WardrobeActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Where the banners, "View all" and the menu lead.
 */
public class HomeRoutingTest extends ServerTest {

    /**
     * Page positions in the banner pager, handed to tapBanner, for each banner kind the tests
     * expect to find there.
     */
    private static final int LIVE = 2, GREETING = 3, PRIVATE_CALL = 4, WEBVIEW = 6;

    @Test
    public void bannersRouteByType() {
        logIn();
        HomeScreen home = openHome();

        // No live event: the server's message, and closing it leaves the home screen open.
        tapBanner(home, LIVE);
        // The dialog comes up only after the server's reply, so the test polls for it instead of
        // asserting right after the tap.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LiveEndedDialog);
        // The message and close button belong to the dialog's own window, so they are looked up
        // from its decor view and not from the activity's.
        View ended = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("No live event right now", text(ended, R.id.tvLiveMessage));
        ended.findViewById(R.id.tvCloseDialog).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());

        // A live event on the server opens the live screen for it.
        server.state().list("lives").add(JsonParser.parseString(
                "{\"_id\":\"live_1\",\"type\":\"live\",\"name\":\"Acoustic night\",\"photo\":{\"medium\":\"{base}media/live.jpg\"}}"));
        // The same LIVE page now leads elsewhere. The event was added after openHome had loaded
        // the feed, so this check passes only if the tap asks the server again instead of reusing
        // what the feed already fetched.
        tapBanner(home, LIVE);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still finds it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityGoLiveAgora.class.getName(), live.getComponent().getClassName());
        assertEquals("Acoustic night", live.getStringExtra("event_name"));

        tapBanner(home, PRIVATE_CALL);
        // nextStarted removes the intent from the queue, so an extra start here would shift every
        // later check by one.
        assertEquals(RequestPrivateCallActivity.class.getName(), nextStarted(home));
        tapBanner(home, WEBVIEW);
        // This intent is read straight after the tap with no wait, so the VIEW intent has to be
        // fired within the click itself.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The expected address is built from server.baseUrl() rather than a fixed host, so the
        // check follows wherever the test server runs.
        assertEquals(server.baseUrl() + "pages/tour-dates", web.getDataString());

        tapBanner(home, GREETING);
        // Greetings opens as a fragment inside HomeScreen and not as a new activity, and the feed
        // list is hidden while that fragment is shown.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container) instanceof GreetingOptionsFragment);
        assertEquals(View.GONE, home.findViewById(R.id.rv_home_feed).getVisibility());
    }

    @Test
    public void viewAllAndMenuOpenTheirScreens() {
        logIn();
        HomeScreen home = openHome();

        // "View all" on the Photos row shows the bucket's contents; a tile opens as in the feed.
        row(home, 1).findViewById(R.id.txt_view_all).performClick();
        // The grid belongs to HomeScreen itself: "View all" swaps it in for the feed instead of
        // starting another screen.
        RecyclerView grid = home.findViewById(R.id.rv_bucket_contents);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals("Photos", text(home.getWindow().getDecorView(), R.id.tv_bucket_title));
        // The item count can be checked before any layout, but findViewHolderForAdapterPosition
        // below needs the relayout first, or it returns null.
        assertEquals(4, grid.getAdapter().getItemCount());
        relayout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_title).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationPreviewDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Back closes the bucket grid and brings the feed back without finishing HomeScreen.
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rv_home_feed).getVisibility());

        // Menu: Photos, Videos, Greetings, Wardrobe, Profile, Wallet.
        RecyclerView menu = home.findViewById(R.id.rv_nav_menu);
        // Entries are chosen by child index in the order listed above. This works only because
        // openHome waited until all six menu children were laid out.
        menu.getChildAt(3).performClick();
        assertEquals(WardrobeActivity.class.getName(), nextStarted(home));
        menu.getChildAt(4).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted(home));
        menu.getChildAt(5).performClick();
        assertEquals(TestWalletActivity.class.getName(), nextStarted(home));
        // Greetings from the menu uses the same container as the GREETING banner, but shows
        // GreetingsGuideFragment there, again hiding the feed.
        menu.getChildAt(2).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container) instanceof GreetingsGuideFragment);
        assertTrue(home.findViewById(R.id.rv_home_feed).getVisibility() == View.GONE);
    }
}
