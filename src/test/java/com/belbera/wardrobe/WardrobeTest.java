/*
 * Robolectric tests that drive the wardrobe from the home menu against the stub server. The fan's
 * coins are set on the StubState user before logging in, and each further screen is built from the
 * Intent the previous one recorded as started. Item taps lead to WardrobeDetailsActivity, whose
 * form gets a fixed address and pincode. Buying is checked both on screen and in the server's
 * stored order, balance and feedback. The row helper scrolls and relays out a list first, since
 * only laid-out rows have view holders.
 */
package com.belbera.wardrobe;

import static com.belbera.home.HomeTests.logIn;
import static com.belbera.home.HomeTests.openHome;
import static com.belbera.home.HomeTests.relayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HelpSupportActivity;
import com.belbera.activity.HomeScreen;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.stubserver.StubState;
import com.belbera.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wardrobe (menu's Wardrobe bucket): items and likes, buying an item, the user's orders and
 * help with an order.
 */
public class WardrobeTest extends ServerTest {

    /**
     * Index among rv_nav_menu's attached children, so the Wardrobe entry must be laid out on
     * screen; a change in menu order would open another screen.
     */
    private static final int WARDROBE_MENU = 3;

    private StubState.User fan() {
        return server.state().findUser("fan@example.com");
    }

    /** Logs the fan in with the given coins and opens the wardrobe from the home menu. */
    private WardrobeActivity openWardrobe(long coins) {
        // Set on the server's user before logIn so the session starts with exactly this balance;
        // the buy test relies on 500 − 300 = 200 afterward.
        fan().coins = coins;
        fan().rewarded = true;
        logIn();
        HomeScreen home = openHome();
        waitFor(() -> SingletonUserInfo.getInstance().getArtistConfig() != null);
        RecyclerView menu = home.findViewById(R.id.rv_nav_menu);
        menu.getChildAt(WARDROBE_MENU).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        WardrobeActivity wardrobe = Robolectric.buildActivity(WardrobeActivity.class, intent).setup().get();
        RecyclerView items = wardrobe.findViewById(R.id.rv_wardrobe_items);
        // Items arrive from the server after the screen is set up, so callers get the wardrobe
        // only once the first page is in.
        waitFor(() -> items.getAdapter().getItemCount() > 0);
        return wardrobe;
    }

    /** The row at a position of a list, scrolled into view. */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // scrollToPosition only requests a scroll. relayout lays the list out now; without it the
        // holder for an off-screen position is null.
        list.scrollToPosition(position);
        relayout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps an item of the wardrobe and opens its details screen. */
    private static WardrobeDetailsActivity details(WardrobeActivity wardrobe, int position) {
        row(wardrobe, R.id.rv_wardrobe_items, position).performClick();
        Intent intent = shadowOf(wardrobe).getNextStartedActivity();
        return Robolectric.buildActivity(WardrobeDetailsActivity.class, intent).setup().get();
    }

    /**
     * Address and pincode are fixed; the buy test checks both back in the stored order's
     * delivery_info.
     */
    private static void fill(WardrobeDetailsActivity screen, String name, String phone, String email) {
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_address)).setText("12 Lake Road, Pune");
        ((EditText) screen.findViewById(R.id.et_pincode)).setText("411001");
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void anItemIsLikedAndBoughtAndItsOrderGetsHelp() {
        WardrobeActivity wardrobe = openWardrobe(500);
        View tee = row(wardrobe, R.id.rv_wardrobe_items, 0);
        assertEquals("Tour T-shirt", text(tee, R.id.tvItemName));
        // The like is recorded by item id, prd_tee for the first row, which Utils.isLiked reads
        // back.
        tee.findViewById(R.id.iv_like).performClick();
        assertTrue(Utils.isLiked("prd_tee"));

        WardrobeDetailsActivity screen = details(wardrobe, 0);
        assertEquals("Tour T-shirt", text(screen.getWindow().getDecorView(), R.id.tv_toolbar_title));
        assertEquals("Orders ship within 7 working days.", text(screen.getWindow().getDecorView(), R.id.tv_delivery_details));
        // The mixed-case email is stored lower-cased, and the 10-digit phone gets a +91 prefix:
        // 9876543210 becomes +919876543210.
        fill(screen, "Asha Rao", "9876543210", "Asha@Example.com");
        // rb_work and cb_gift show up in the order as address_type work and is_gift yes.
        screen.findViewById(R.id.rb_work).performClick();
        screen.findViewById(R.id.cb_gift).performClick();
        screen.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.str_order_placed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The T-shirt costs 300, so 500 − 300 leaves 200 both on the server and in the singleton's
        // balance.
        assertEquals(200, fan().coins);
        assertEquals("200", SingletonUserInfo.getInstance().getWalletBalance());
        JsonObject order = fan().wardrobeOrders.get(0);
        assertEquals("+919876543210", order.getAsJsonObject("delivery_info").get("delivery_mobile").getAsString());
        assertEquals("asha@example.com", order.getAsJsonObject("delivery_info").get("delivery_email").getAsString());
        assertEquals("12 Lake Road, Pune", order.getAsJsonObject("delivery_info").get("delivery_address").getAsString());
        assertEquals("411001", order.getAsJsonObject("delivery_info").get("delivery_pincode").getAsString());
        assertEquals("work", order.getAsJsonObject("delivery_info").get("address_type").getAsString());
        assertEquals("yes", order.getAsJsonObject("delivery_info").get("is_gift").getAsString());

        // The order shows under Orders, and its help link sends a message about it.
        wardrobe.findViewById(R.id.tv_tab_orders).performClick();
        RecyclerView orders = wardrobe.findViewById(R.id.rv_wardrobe_orders);
        // The orders tab loads its list from the server, so the test waits for the one order
        // placed above.
        waitFor(() -> orders.getAdapter().getItemCount() == 1);
        View placed = row(wardrobe, R.id.rv_wardrobe_orders, 0);
        assertEquals("Tour T-shirt", text(placed, R.id.tv_name));
        assertEquals("Order placed", text(placed, R.id.tv_status));
        placed.findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(wardrobe).getNextStartedActivity();
        // The help link passes the order's server _id as ORDER_ID, which the help form sends back
        // as order_id with the typed message.
        assertEquals(order.get("_id").getAsString(), help.getStringExtra("ORDER_ID"));
        HelpSupportActivity form = Robolectric.buildActivity(HelpSupportActivity.class, help).setup().get();
        ((EditText) form.findViewById(R.id.et_help_message)).setText("Wrong size delivered");
        form.findViewById(R.id.btn_help_submit).performClick();
        waitFor(form::isFinishing);
        JsonObject sent = server.state().feedback.get(0);
        assertEquals(order.get("_id").getAsString(), sent.get("order_id").getAsString());
        assertEquals("Wrong size delivered", sent.get("feedback").getAsString());
    }

    @Test
    public void theNextPageLoadsBehindAFooterRowThatTakesNoLike() {
        // Appended before the wardrobe opens, so the list runs past one page: with the three
        // seeded products there are 13 in all.
        JsonArray products = server.state().list("products");
        for (int i = 0; i < 10; i++) {
            JsonObject tee = products.get(0).getAsJsonObject().deepCopy();
            tee.addProperty("_id", "prd_tee_" + i);
            tee.addProperty("name", "Tee " + i);
            products.add(tee);
        }
        WardrobeActivity wardrobe = openWardrobe(500);
        RecyclerView items = wardrobe.findViewById(R.id.rv_wardrobe_items);
        // At the end of the first page a blank footer row shows while the next page loads; its
        // like icon does nothing.
        row(wardrobe, R.id.rv_wardrobe_items, 9);
        // Position 9 is the first page's last item and 10 the footer. The like tap there must
        // neither throw nor stop the load.
        row(wardrobe, R.id.rv_wardrobe_items, 10).findViewById(R.id.iv_like).performClick();
        // 13 = 3 seeded + 10 copies, with the footer gone; Tee 9, the last one appended, lands at
        // position 12.
        waitFor(() -> items.getAdapter().getItemCount() == 13);
        assertEquals("Tee 9", text(row(wardrobe, R.id.rv_wardrobe_items, 12), R.id.tvItemName));
    }

    @Test
    public void badPhoneSoldOutAndShortBalanceBuyNothing() {
        WardrobeActivity wardrobe = openWardrobe(200);
        // Opened as restored after the app was restarted: the stored config is read.
        SingletonUserInfo.instance = null;
        WardrobeDetailsActivity tee = details(wardrobe, 0);
        fill(tee, "Asha", "98-76", "asha@example.com");
        tee.findViewById(R.id.btn_buy).performClick();
        // 98-76 has four digits, so the phone field gets the error and nothing is sent.
        assertEquals("Mobile number should contain 10 digits", ((EditText) tee.findViewById(R.id.et_phone)).getError().toString());
        ((EditText) tee.findViewById(R.id.et_address)).setText(" ");
        // The phone is still 98-76, yet the address, a single space, carries the error, so the
        // address is checked on this tap too.
        tee.findViewById(R.id.btn_buy).performClick();
        assertEquals("Address must not be empty", ((EditText) tee.findViewById(R.id.et_address)).getError().toString());

        // 200 coins for a 300-coin item: the recharge is offered.
        fill(tee, "Asha", "9876543210", "asha@example.com");
        tee.findViewById(R.id.btn_buy).performClick();
        AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tee.getString(R.string.str_not_enough_coins), shadowOf(recharge).getTitle().toString());

        WardrobeDetailsActivity jacket = details(wardrobe, 2);
        assertEquals(View.VISIBLE, jacket.findViewById(R.id.iv_soldout).getVisibility());
        assertFalse(jacket.findViewById(R.id.btn_buy).isEnabled());

        // None of the three buy attempts reached the server: there is no order, the balance is
        // still 200, and no toast was shown.
        assertTrue(fan().wardrobeOrders.isEmpty());
        assertEquals(200, fan().coins);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
