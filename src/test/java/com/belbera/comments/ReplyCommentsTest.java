/*
 * Drives the reply screen for one comment against the stub server that ServerTest provides. It
 * checks paging with a retrying footer, posting a suggestion chip, paying for stickers from the
 * wallet, the login prompt for guests, and falling back to stored stickers. Each test builds the
 * screen through open, which packs a comment into the CHAT_OBJECT extra, and reads rows through
 * list, which forces a layout first. The static sticker cache is cleared before every test so one
 * screen's stickers never reach the next. Replies are checked both on screen and in the stub
 * state's reply array for cmt_1.
 */
package com.belbera.comments;

import static com.belbera.home.HomeTests.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.ActivityPurchaseCoins;
import com.belbera.activity.LoginSignupActivity_Old;
import com.belbera.activity.ReplyCommentsActivity;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.models.sqlite.CommentsListInfo;
import com.belbera.stubserver.StubState;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The replies to a comment (ReplyCommentsActivity), opened with the seeded comment cmt_1 as the
 * content's comment list opens it.
 */
public class ReplyCommentsTest extends ServerTest {

    /** A new app process starts without the stickers the last test's screen kept. */
    @Before
    public void freshStickers() {
        // The field is static, so without this reset a screen from an earlier test would leave
        // stickers behind and the next screen would skip the fetch that the sticker tests rely on.
        ReplyCommentsActivity.stickerList = null;
    }

    private static ReplyCommentsActivity open() {
        return open("Ravi");
    }

    /**
     * Builds the parent comment the screen shows. firstName may be null, which the anonymous test
     * uses. The ids must match the seeded comment, because stored() reads replies under cmt_1.
     */
    private static ReplyCommentsActivity open(String firstName) {
        CommentsListInfo comment = new CommentsListInfo();
        comment._id = "cmt_1";
        comment.contentId = "cnt_photo_free";
        comment.comment = "Love this picture!";
        comment.type = "text";
        comment.first_name = firstName;
        comment.picture = "";
        comment.date_diff_for_human = "2 days ago";
        Intent intent = new Intent().putExtra("CHAT_OBJECT", comment);
        // setup moves the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(ReplyCommentsActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ReplyCommentsActivity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // RecyclerView only creates its child rows during layout, so the list is measured and laid
        // out at a fixed 480 by 2000 pixels first. Without this, getChildCount stays at zero and
        // every row lookup fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The texts of the reply rows shown, in order. */
    private static String replies(ReplyCommentsActivity screen) {
        RecyclerView list = list(screen, R.id.recycle_newsComment);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_reply_text);
            // Rows without a reply text, such as the paging footer, are skipped. A reply whose
            // text view is hidden is a sticker and is written as [sticker], so each kept row adds
            // its text plus a bar.
            if (text != null) {
                out.append(text.getVisibility() == View.VISIBLE ? text.getText() : "[sticker]").append('|');
            }
        }
        return out.toString();
    }

    private JsonArray stored() {
        // Reads the reply array straight from the stub server's state, so a post can be checked
        // where it lands rather than on screen.
        return server.state().comments.get("cmt_1").getAsJsonArray("replies");
    }

    @Test
    public void repliesArePagedAndASuggestionIsPosted() throws Exception {
        logIn();
        ReplyCommentsActivity screen = open();
        assertEquals("Ravi", ((TextView) screen.findViewById(R.id.txtUserName)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.chat_text)).getText().toString().startsWith("Love this picture!"));
        assertEquals("R", ((TextView) screen.findViewById(R.id.circularTextView)).getText().toString());

        // The first page; once its end is on screen the next one is asked for, and a page the
        // server fails to send is retried from the footer, once however often it is tapped.
        RecyclerView list = screen.findViewById(R.id.recycle_newsComment);
        // Six items are the five replies of the first page plus the footer row that is tapped
        // below.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Taking the replies out of the stub makes the next page request fail with a server error.
        // The array is kept so it can be put back before the retry.
        JsonArray all = server.state().comments.get("cmt_1").remove("replies").getAsJsonArray();
        assertEquals("Same here|Beautiful light|[sticker]|Best one yet|Wallpaper material|", replies(screen));
        waitFor(() -> "Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        // The failed page adds nothing, so the count stays at six.
        assertEquals(6, list.getAdapter().getItemCount());
        server.state().comments.get("cmt_1").add("replies", all);
        View footer = list(screen, R.id.recycle_newsComment).getChildAt(5);
        // Two taps in a row. The final list of exactly seven replies shows only one retried page
        // was added, since a second load would repeat rows.
        footer.performClick();
        footer.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 7 && !screen.findViewById(R.id.main_progress).isShown());
        // The pause gives a second request, if one were sent, time to arrive before the rows are
        // compared, so a duplicate page cannot slip past the check.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("Same here|Beautiful light|[sticker]|Best one yet|Wallpaper material|Agreed|When is the next one?|", replies(screen));

        // A suggestion chip is posted as the user's reply and shows at the end.
        list(screen, R.id.rv_suggestions).getChildAt(0).performClick();
        waitFor(() -> replies(screen).endsWith("Love this!|"));
        // Index 7 is the eighth reply, the first after the seven seeded ones. The customer name is
        // the logged-in user's, not the parent comment's.
        assertEquals("Love this!", stored().get(7).getAsJsonObject().get("comment").getAsString());
        assertEquals("Asha", stored().get(7).getAsJsonObject().get("customer_name").getAsString());
    }

    @Test
    public void aParentWithoutNameOrPictureShowsAnonymous() {
        // A null first name, together with the empty picture set in open, falls back to Anonymous,
        // and the letter circle takes its first letter.
        ReplyCommentsActivity screen = open(null);
        assertEquals("Anonymous", ((TextView) screen.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("A", ((TextView) screen.findViewById(R.id.circularTextView)).getText().toString());
    }

    /** The sticker strip, laid out, once the stickers have arrived. */
    private static RecyclerView strip(ReplyCommentsActivity screen) {
        // The strip has no adapter until the sticker fetch answers, so the wait must come before
        // the layout.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rcv_upfront_sticker)).getAdapter() != null);
        return list(screen, R.id.rcv_upfront_sticker);
    }

    @Test
    public void aPaidStickerIsPaidFromTheWalletAndAShortWalletIsOfferedARecharge() {
        StubState.User fan = server.state().findUser("fan@example.com");
        logIn();
        ReplyCommentsActivity screen = open();
        RecyclerView strip = strip(screen);
        // Five stickers come from the seed, and the third one costs 10 coins.
        assertEquals(5, strip.getChildCount());
        assertEquals("10", ((TextView) strip.getChildAt(2).findViewById(R.id.tv_sticker_coins)).getText().toString());

        // The wallet follows the server's answer (coins added elsewhere meanwhile count too).
        fan.coins = 600;
        // The server holds 600 coins while the app's wallet still has whatever it last knew. So
        // 590 on both sides proves the wallet is taken from the server's answer (600 minus 10),
        // not from the local balance.
        strip.getChildAt(2).performClick();
        waitFor(() -> replies(screen).endsWith("[sticker]|"));
        assertEquals(590, fan.coins);
        assertEquals("590", SingletonUserInfo.getInstance().getWalletBalance());
        assertEquals("stickers", stored().get(7).getAsJsonObject().get("type").getAsString());

        // With 5 coins left the 10-coin sticker is refused before anything is sent and the
        // recharge is offered; a free sticker still goes.
        SingletonUserInfo.getInstance().setWalletBalance("5");
        // Only the local balance was lowered to 5 and the server still has 590. A refused tap
        // therefore shows as no new reply (the size stays 8) and no coin change.
        strip.getChildAt(3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Enough Coins", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(ActivityPurchaseCoins.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(8, stored().size());
        assertEquals(590, fan.coins);

        // The first sticker is free: it is posted as the ninth reply and the server's coins stay
        // at 590.
        strip.getChildAt(0).performClick();
        waitFor(() -> stored().size() == 9);
        assertEquals(590, fan.coins);
    }

    @Test
    public void aGuestIsAskedToLogIn() {
        // No logIn here, so the screen opens as a guest.
        ReplyCommentsActivity screen = open();
        list(screen, R.id.rv_suggestions).getChildAt(0).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.str_login_required_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(LoginSignupActivity_Old.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        strip(screen).getChildAt(0).performClick();
        // The sticker tap raises a new login prompt instead of posting, and the seven seeded
        // replies stay untouched.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt);
        assertEquals(7, stored().size());

        // Logged in meanwhile, the same screen sends the sticker.
        logIn();
        // The same screen, not reopened, now posts, so the login state is checked at the tap and
        // not when the screen opened.
        strip(screen).getChildAt(0).performClick();
        waitFor(() -> stored().size() == 8);
    }

    @Test
    public void stickersComeFromTheStoredCopyWhenTheServerFails() {
        // Nothing stored yet: the overlay offers a retry, which loads and stores them.
        JsonArray gifts = server.state().seed.remove("gifts").getAsJsonArray();
        ReplyCommentsActivity first = open();
        TextView retry = first.findViewById(R.id.tv_delay);
        waitFor(retry::isShown);
        server.state().seed.add("gifts", gifts);
        retry.performClick();
        // After the retry the stickers are loaded and stored, which the second screen below
        // depends on.
        assertEquals(5, strip(first).getChildCount());

        // Later the server fails again: the stored stickers are shown.
        ReplyCommentsActivity.stickerList = null;
        server.state().seed.remove("gifts");
        ReplyCommentsActivity second = open();
        assertEquals(5, strip(second).getChildCount());
        // No activity is started, so the failure sends the user nowhere and the stored stickers
        // fill the strip.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
