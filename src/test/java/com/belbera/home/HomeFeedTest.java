/*
 * Checks the home feed a guest sees, built by openHome and read through the HomeTests helpers row,
 * text and relayout. The header name, the six menu entries, the banner pager and the first rows
 * come from the stub server. cutServerOff makes a page load fail so the footer row shows its error
 * layout. Pointing the client back and tapping that layout reloads the page. The last test calls
 * HomeAdapter.parseIntSafe directly with malformed price strings.
 */
package com.belbera.home;

import static com.belbera.home.HomeTests.openHome;
import static com.belbera.home.HomeTests.relayout;
import static com.belbera.home.HomeTests.row;
import static com.belbera.home.HomeTests.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.homepage.HomeAdapter;
import com.belbera.retrofit.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * The home feed as a guest sees it: header, menu, banners and rows from the
 * server, the next page on scroll, and tap-to-retry after a failed page.
 */
public class HomeFeedTest extends ServerTest {

    @Test
    public void feedShowsServerRowsLoadsNextPageOnScrollAndRetriesAFailedPage() throws Exception {
        HomeScreen home = openHome();
        RecyclerView feed = home.findViewById(R.id.rv_home_feed);
        // With no login, the header name reads Guest.
        assertEquals("Guest", text(home.getWindow().getDecorView(), R.id.tv_user_name));
        RecyclerView menu = home.findViewById(R.id.rv_nav_menu);
        List<String> menuTexts = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            menuTexts.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Photos", "Videos", "Greetings", "Wardrobe", "Profile", "Wallet"), menuTexts);
        // Row 0 is the banner pager with 7 pages, and rows 1 and 2 are titled sections.
        assertEquals(7, ((ViewPager) row(home, 0).findViewById(R.id.vp_multi_photo)).getAdapter().getCount());
        assertEquals("Photos", text(row(home, 1), R.id.txt_title));
        assertEquals("Videos", text(row(home, 2), R.id.txt_title));

        // The next page fails while the server cannot be reached: the footer offers a retry.
        String reachable = cutServerOff();
        waitFor(() -> {
            relayout(feed);
            return row(home, 3).findViewById(com.gunjanarasapp.R.id.loadmore_errorlayout).getVisibility() == View.VISIBLE;
        });
        View footer = row(home, 3);
        // While the error shows, the spinner is hidden.
        assertEquals(View.GONE, footer.findViewById(com.gunjanarasapp.R.id.loadmore_progress).getVisibility());

        // Tapping retry shows the spinner again and loads the page once the server answers.
        ApiClient.stagingBaseUrl = reachable;
        // init runs again after the URL change, as cutServerOff also does, so the client uses the
        // reachable address.
        ApiClient.init();
        footer.findViewById(com.gunjanarasapp.R.id.loadmore_errorlayout).performClick();
        relayout(feed);
        assertEquals(View.VISIBLE, row(home, 3).findViewById(com.gunjanarasapp.R.id.loadmore_progress).getVisibility());
        // Five items: the three first-page rows followed by the two new rows checked below.
        waitFor(() -> feed.getAdapter().getItemCount() == 5);
        assertEquals("Backstage", text(row(home, 3), R.id.txt_title));
        assertEquals("Clips", text(row(home, 4), R.id.txt_title));
    }

    @Test
    public void retryAfterAFailedFirstPageShowsTheFirstPage() throws Exception {
        String reachable = cutServerOff();
        // Built without openHome, so the cut-off hits the very first page and row 0 is the error
        // footer.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.rv_home_feed);
        waitFor(() -> {
            relayout(feed);
            return row(home, 0).findViewById(com.gunjanarasapp.R.id.loadmore_errorlayout).getVisibility() == View.VISIBLE;
        });
        ApiClient.stagingBaseUrl = reachable;
        ApiClient.init();
        row(home, 0).findViewById(com.gunjanarasapp.R.id.loadmore_errorlayout).performClick();
        // After the retry the first page arrives as four items, with the banner pager and the
        // Photos row back in place.
        waitFor(() -> feed.getAdapter().getItemCount() == 4);
        assertEquals(7, ((ViewPager) row(home, 0).findViewById(R.id.vp_multi_photo)).getAdapter().getCount());
        assertEquals("Photos", text(row(home, 1), R.id.txt_title));
    }

    /** Points the app at a port nothing listens on; returns the server's address. */
    private static String cutServerOff() throws Exception {
        String reachable = ApiClient.stagingBaseUrl;
        // Binding port 0 takes a free port from the system, and closing the socket at once leaves
        // nothing listening there, so connections to it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.stagingBaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/1.0/";
        }
        ApiClient.init();
        return reachable;
    }

    @Test
    public void missingOrMalformedPricesCountAsFree() {
        // Nulls and empty strings are enough to construct the adapter so that parseIntSafe can be
        // called.
        HomeAdapter adapter = new HomeAdapter(null, RuntimeEnvironment.getApplication(), "", "", null);
        assertEquals(50, adapter.parseIntSafe("50"));
        // Text with non-digits, null and a number beyond the int range all give 0 rather than an
        // exception.
        assertEquals(0, adapter.parseIntSafe("50 coins"));
        assertEquals(0, adapter.parseIntSafe(null));
        assertEquals(0, adapter.parseIntSafe("99999999999"));
    }
}
