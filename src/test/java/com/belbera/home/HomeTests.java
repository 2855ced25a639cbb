/*
 * Helpers the home tests use to act as a user: log in, open the feed, and find and tap rows, tiles
 * and banners. logIn has to run before openHome for a logged-in feed, because it fills
 * SingletonUserInfo through the real login screen. openHome then waits for the feed and the menu
 * to fill. row, tile and tapBanner find views by adapter position and call relayout first, so
 * items that were scrolled to or changed since the last layout pass have view holders.
 */
package com.belbera.home;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginActivity;
import com.belbera.commonclasses.SingletonUserInfo;

import org.robolectric.Robolectric;

/**
 * What the home tests do as a user: log in on the login screen, open the feed, and find and tap
 * its rows, tiles and banners.
 */
public final class HomeTests {

    /**
     * Prevents instances; every member is static.
     */
    private HomeTests() {
    }

    /** Logs the seeded fan in through LoginActivity, as a user would. */
    public static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("fan@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("fan12345");
        login.findViewById(R.id.bt_login).performClick();
        // Login finishes asynchronously, so the helper waits for the user details to be stored
        // before any screen reads them.
        ServerTest.waitFor(() -> SingletonUserInfo.getInstance().hasUserDetails());
        // The login screen's own start of HomeScreen is not what the tests look for.
        shadowOf(login).clearNextStartedActivities();
    }

    /**
     * Launches the home screen and waits for the feed's first page (banners, two rows, footer)
     * and the six menu entries.
     */
    public static HomeScreen openHome() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.rv_home_feed);
        RecyclerView menu = home.findViewById(R.id.rv_nav_menu);
        // Menu entries are counted as laid-out children rather than adapter items, so the tests'
        // later getChildAt taps are sure to find views.
        ServerTest.waitFor(() -> feed.getAdapter().getItemCount() == 4 && menu.getChildCount() == 6);
        return home;
    }

    /** Lays a view out again at its size, so pending adapter changes are drawn. */
    public static void relayout(View view) {
        // EXACTLY specs at the view's current width and height keep its size unchanged. What
        // matters is the measure and layout pass, which binds view holders for pending adapter
        // changes and scroll targets.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        // Laying out at the existing edges reruns the layout without moving the view.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The feed row at an adapter position, scrolled into view. */
    public static View row(HomeScreen home, int position) {
        RecyclerView feed = home.findViewById(R.id.rv_home_feed);
        // scrollToPosition only records the target. The relayout after it creates the row's view
        // holder; without it, findViewHolderForAdapterPosition would return null.
        feed.scrollToPosition(position);
        relayout(feed);
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a TextView's text by id under parent. It fails with a ClassCastException if the view
     * is not a TextView, and with a NullPointerException if the id is absent.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A tile of a content row, e.g. tile(row(home, 1), 0) is the first photo. */
    public static View tile(View row, int position) {
        RecyclerView tiles = row.findViewById(R.id.recycler_content);
        // The inner row list is laid out on its own, because laying out the feed alone may not
        // have bound its tiles.
        relayout(tiles);
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the banner pager to a page and taps its picture. */
    public static void tapBanner(HomeScreen home, int page) {
        ViewPager pager = row(home, 0).findViewById(R.id.vp_multi_photo);
        // With false the jump is not animated, so after relayout the pager's scrollX already sits
        // on the page's left edge.
        pager.setCurrentItem(page, false);
        relayout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps neighbouring pages as children in no fixed order, so the page on
            // screen is found as the child whose left edge equals the pager's scroll offset. For
            // example, if pages are 1080 wide with no margin, page 3 starts at 3240, and
            // setCurrentItem(3) scrolls to 3240.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).findViewById(R.id.iv_item_multi_photo).performClick();
                return;
            }
        }
        // Reached when no child sits at the scroll offset, for example when the page index is past
        // the adapter's count.
        throw new AssertionError("banner page " + page + " is not shown");
    }

    /** The activity the screen started last, or null. */
    public static String nextStarted(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start
        // in order.
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent with no component, such as an ACTION_VIEW link, yields its action instead of a
        // class name.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }
}
