/*
 * Taps content tiles in the home feed and checks what each tap opens and what it costs, on the
 * device and on the test server. The logged-in test runs a sequence whose order matters: the free
 * photo first, then the paid photo bought through the confirm dialog, then that photo opened again
 * to show there is no second charge, then a video whose intent is replayed into a built
 * ExoplayerView. Balances are checked on both sides, SingletonUserInfo's wallet string and the
 * server user's coins, so a purchase that updated only one of them fails. The guest test skips
 * logIn and checks that a tap asks the user to log in and charges nothing.
 */
package com.belbera.home;

import static com.belbera.home.HomeTests.logIn;
import static com.belbera.home.HomeTests.openHome;
import static com.belbera.home.HomeTests.relayout;
import static com.belbera.home.HomeTests.row;
import static com.belbera.home.HomeTests.text;
import static com.belbera.home.HomeTests.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.ExoplayerView;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginSignupActivity_Old;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.utils.NotificationPreviewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opening content from the feed: a free photo, a video, a paid photo bought once,
 * and a guest's tap.
 */
public class OpenContentTest extends ServerTest {

    @Test
    public void loggedInUserOpensPhotoPlaysVideoAndBuysPaidPhotoOnce() {
        logIn();
        HomeScreen home = openHome();
        View decor = home.getWindow().getDecorView();
        // The login's reward is shown once, then the header shows the user and the coins.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("25 coins"));
        // Dismissed so that the header reads and later taps are not made behind an open alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals("Asha", text(decor, R.id.tv_user_name));
        // 525 is the fan's 500 server coins, which the guest test below shows untouched, plus the
        // 25-coin login reward.
        assertEquals("525 coins", text(decor, R.id.tv_xp_count));

        // A free photo opens in the preview.
        tile(row(home, 1), 0).findViewById(R.id.image_title).performClick();
        // The preview opens only after a server reply, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationPreviewDialog);
        assertEquals("Studio portrait", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_preview_name));
        ShadowDialog.getLatestDialog().dismiss();

        // A paid photo asks to confirm, is bought, and its tile redraws unlocked.
        View paid = tile(row(home, 1), 1);
        // The tile is fetched anew through row and tile after each change and not kept, since the
        // list may bind a different view at that position.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.iv_lock_icon).getVisibility());
        paid.findViewById(R.id.image_title).performClick();
        // The reward alert dismissed earlier stays the latest alert until the confirm dialog
        // appears, so the wait also checks for the price in the message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("50 coins"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 525 minus the 50-coin price gives 475. The device keeps the balance as a String, so it
        // is compared as text.
        waitFor(() -> "475".equals(SingletonUserInfo.getInstance().getWalletBalance()));
        assertEquals(475, server.state().findUser("fan@example.com").coins);
        // Read again after the purchase, so the check sees the tile as the adapter redrew it.
        View unlocked = tile(row(home, 1), 1);
        assertEquals(View.VISIBLE, unlocked.findViewById(R.id.iv_unlock_icon).getVisibility());
        assertEquals(View.GONE, unlocked.findViewById(R.id.iv_lock_icon).getVisibility());
        assertEquals("475 coins", text(decor, R.id.tv_xp_count));

        // Opened again, it shows without a second charge.
        unlocked.findViewById(R.id.image_title).performClick();
        // isShowing is checked as well, because the dismissed preview of the first photo is also a
        // NotificationPreviewDialog and would satisfy the type check alone.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationPreviewDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cover shoot", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_preview_name));
        // The server balance is still 475, so opening the bought photo again charged nothing.
        assertEquals(475, server.state().findUser("fan@example.com").coins);

        // A video plays in the player screen.
        tile(row(home, 2), 0).findViewById(R.id.image_title).performClick();
        // peek keeps the intent queued for getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), play.getComponent().getClassName());
        // The expected URL is built from server.baseUrl(), so it follows the test server's
        // address.
        assertEquals(server.baseUrl() + "media/cnt-video-free.mp4", play.getStringExtra("VIDEO_URL"));
        // The captured intent is replayed into a real ExoplayerView, showing that the intent alone
        // carries what the player needs to show the title.
        ExoplayerView player = Robolectric.buildActivity(ExoplayerView.class, play).setup().get();
        assertEquals("Rehearsal clip", text(player.getWindow().getDecorView(), R.id.tv_video_name));
    }

    @Test
    public void guestTappingContentIsAskedToLogIn() {
        // logIn is not called, so the feed is opened as a guest.
        HomeScreen home = openHome();
        tile(row(home, 1), 1).findViewById(R.id.image_title).performClick();
        // Read without waiting, so the login prompt has to appear within the click, with no server
        // call in between.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please log in to continue.", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginSignupActivity_Old.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The fan's balance is still 500, so the guest's tap on the paid tile charged no one.
        assertEquals(500, server.state().findUser("fan@example.com").coins);
    }
}
