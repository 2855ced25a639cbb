package com.belbera.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.ActivityPurchaseCoins;
import com.belbera.activity.PaytmPkgActivity;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.stubserver.StubState;
import com.belbera.test.TestWalletActivity;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The wallet (TestWalletActivity with its ledger) and buying coins through the Paytm stand-in.
 */
public class WalletTest extends ServerTest {

    @After
    public void unpaid() {
        PaytmPGService.setPaid(false);
    }

    private StubState.User fan() {
        return server.state().findUser("fan@example.com");
    }

    /** The balance as the wallet shows it once its loading delay is over. */
    private static String shownBalance(TestWalletActivity wallet) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        TextView balance = wallet.findViewById(R.id.tvXpCount);
        return balance.getVisibility() == View.VISIBLE ? balance.getText().toString() : "";
    }

    private static String ledgerRow(TestWalletActivity wallet, int position) {
        RecyclerView.ViewHolder row = ((RecyclerView) wallet.findViewById(R.id.rv_ledger)).findViewHolderForAdapterPosition(position);
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.tv_ledger_name)).getText().toString();
    }

    /** Messages of the alert dialogs shown so far. */
    private static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    @Test
    public void walletShowsServerBalanceAndLedgerAndReloadsAfterBalanceBroadcast() {
        ProfileTest.logIn("fan@example.com", "fan12345");
        // Purchases made on another device.
        server.state().debit(fan(), 30, "contents", "Unlocked Song", "c1");
        ActivityController<TestWalletActivity> controller = Robolectric.buildActivity(TestWalletActivity.class).setup();
        TestWalletActivity wallet = controller.get();
        String balance = String.valueOf(fan().coins);
        waitFor(() -> "Unlocked Song".equals(ledgerRow(wallet, 0)));
        assertEquals(balance, shownBalance(wallet));

        server.state().debit(fan(), 20, "stickers", "Sticker reply", "g1");
        wallet.sendBroadcast(new Intent("balanceUpdated"));
        controller.pause().resume();
        waitFor(() -> "Sticker reply".equals(ledgerRow(wallet, 0)));
        assertEquals("Unlocked Song", ledgerRow(wallet, 1));
        assertEquals(String.valueOf(fan().coins), shownBalance(wallet));
    }

    /** Opens the purchase screens from the wallet and taps the package at a position. */
    private PaytmPkgActivity buyFromWallet(int position) {
        TestWalletActivity wallet = Robolectric.buildActivity(TestWalletActivity.class).setup().get();
        wallet.findViewById(R.id.cv_wallet).performClick();
        Intent purchase = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ActivityPurchaseCoins.class.getName(), purchase.getComponent().getClassName());
        ActivityPurchaseCoins coins = Robolectric.buildActivity(ActivityPurchaseCoins.class, purchase).setup().get();
        waitFor(coins::isFinishing);
        PaytmPkgActivity packages = Robolectric.buildActivity(PaytmPkgActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        RecyclerView list = packages.findViewById(R.id.rcv);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return packages;
    }

    @Test
    public void unpaidPurchaseIsCapturedAsFailedAndShown() {
        ProfileTest.logIn("fan@example.com", "fan12345");
        long before = fan().coins;
        buyFromWallet(0);
        waitFor(() -> server.state().capturedOrders.size() == 1 && alerts().contains("Payment not completed"));
        assertEquals(0, server.state().capturedOrders.get(0).get("valid_transaction").getAsInt());
        assertEquals("pkg_100", server.state().capturedOrders.get(0).get("package_id").getAsString());
        assertEquals(before, fan().coins);
        assertEquals(String.valueOf(before), SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void paidPurchaseRaisesTheBalanceByThePackageCoins() {
        ProfileTest.logIn("fan@example.com", "fan12345");
        long before = fan().coins;
        PaytmPGService.setPaid(true);
        PaytmPkgActivity packages = buyFromWallet(1);
        waitFor(packages::isFinishing);
        assertEquals("Transaction successful", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 550, fan().coins);
        assertEquals(String.valueOf(before + 550), SingletonUserInfo.getInstance().getWalletBalance());
        assertTrue(fan().passbook.get(0).get("name").getAsString().contains("550"));
    }
}
