/*
 * Robolectric tests that log the fan account in against the stub server and open the wallet from
 * the profile. They compare the wallet's balance and ledger with the StubState user, then follow
 * buy-coins through ActivityPurchaseCoins into PaytmPkgActivity. Robolectric launches no activity
 * by itself, so each screen is built from the Intent the previous one recorded as started. The
 * static PaytmPGService paid flag decides whether the package tap pays. It is reset after every
 * test, and buyFirstPackage stores the balance it sees just before the tap in coinsBeforeTap.
 */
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
import com.belbera.activity.ProfileActivityNew;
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
 * The wallet (TestWalletActivity with its ledger), opened from the profile, and buying coins
 * through the Paytm stand-in.
 */
public class WalletTest extends ServerTest {

    /**
     * Runs after every test because the paid flag is static: a paid test would otherwise make the
     * next unpaid purchase pay.
     */
    @After
    public void unpaid() {
        PaytmPGService.setPaid(false);
    }

    /**
     * Set by buyFirstPackage right before the package tap, once the wallet and purchase screens
     * have loaded. The purchase tests compare against that moment's balance rather than a fixed
     * number.
     */
    private long coinsBeforeTap;

    private StubState.User fan() {
        return server.state().findUser("fan@example.com");
    }

    /** Logs the fan in and opens the wallet from the profile. */
    private static ActivityController<TestWalletActivity> openWallet() {
        ProfileActivityNew profile = ProfileTest.openProfile(ProfileTest.logIn("fan@example.com", "fan12345"));
        profile.findViewById(R.id.nav_ll_wallet).performClick();
        // The tap only records the started Intent; setup then runs the wallet's create, start and
        // resume.
        return Robolectric.buildActivity(TestWalletActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
    }

    /** The balance as the wallet shows it once its loading delay is over. */
    private static String shownBalance(TestWalletActivity wallet) {
        // Runs main-looper tasks posted up to 1300 ms ahead, so a balance revealed after the
        // loading delay is visible before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        TextView balance = wallet.findViewById(R.id.tvXpCount);
        // A hidden balance reads as an empty string, which never equals a number, so a waitFor
        // poll keeps waiting.
        return balance.getVisibility() == View.VISIBLE ? balance.getText().toString() : "";
    }

    private static String ledgerRow(TestWalletActivity wallet, int position) {
        // The holder is null for a row that is not laid out, which gives a NullPointerException
        // below.
        RecyclerView.ViewHolder row = ((RecyclerView) wallet.findViewById(R.id.rv_ledger)).findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.tv_ledger_name)).getText().toString();
    }

    /** Messages of the alert dialogs shown so far. */
    private static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        // Only AlertDialogs carry a message; String.valueOf turns a missing message into "null"
        // instead of failing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    @Test
    public void walletShowsServerBalanceAndLedgerAndReloadsAfterBalanceBroadcast() {
        // A purchase made on another device before the wallet opens.
        server.state().debit(server.state().findUser("fan@example.com"), 30, "contents", "Unlocked Song", "c1");
        ActivityController<TestWalletActivity> controller = openWallet();
        TestWalletActivity wallet = controller.get();
        RecyclerView ledger = wallet.findViewById(R.id.rv_ledger);
        // The balance that the wallet asked for on opening has come, so it cannot land after the next.
        waitFor(() -> ledger.getAdapter().getItemCount() == fan().passbook.size() && wallet.coins != null);
        assertEquals(String.valueOf(fan().coins), shownBalance(wallet));
        // Row 0 is the reward and row 1 the earlier debit, and after the next debit row 0 holds
        // that one, so the ledger shows newest first.
        assertEquals("First login reward", ledgerRow(wallet, 0));
        assertEquals("Unlocked Song", ledgerRow(wallet, 1));

        server.state().debit(fan(), 20, "stickers", "Sticker reply", "g1");
        wallet.sendBroadcast(new Intent("balanceUpdated"));
        // The debit is made on the server only. The broadcast, delivered by idle, and the pause
        // and resume are all the wallet gets before the poll expects the new balance and three
        // ledger rows.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        waitFor(() -> ledger.getAdapter().getItemCount() == fan().passbook.size()
                && String.valueOf(fan().coins).equals(shownBalance(wallet)));
        assertEquals("Sticker reply", ledgerRow(wallet, 0));
    }

    /** Taps buy coins in the wallet and the first package of the list it leads to. */
    private PaytmPkgActivity buyFirstPackage() {
        TestWalletActivity wallet = openWallet().get();
        wallet.findViewById(R.id.cv_wallet).performClick();
        Intent purchase = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ActivityPurchaseCoins.class.getName(), purchase.getComponent().getClassName());
        ActivityPurchaseCoins coins = Robolectric.buildActivity(ActivityPurchaseCoins.class, purchase).setup().get();
        // ActivityPurchaseCoins finishes itself after starting the package list, so its started
        // Intent is read only once it is finishing.
        waitFor(coins::isFinishing);
        PaytmPkgActivity packages = Robolectric.buildActivity(PaytmPkgActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        RecyclerView list = packages.findViewById(R.id.rcv);
        assertEquals(3, list.getAdapter().getItemCount());
        coinsBeforeTap = fan().coins;
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return packages;
    }

    @Test
    public void unpaidPurchaseIsCapturedAsFailedAndShown() {
        buyFirstPackage();
        long before = coinsBeforeTap;
        waitFor(() -> server.state().capturedOrders.size() == 1 && alerts().contains("Payment not completed"));
        // valid_transaction 0 marks the unpaid order, and neither the server's balance nor the
        // singleton's balance moves.
        assertEquals(0, server.state().capturedOrders.get(0).get("valid_transaction").getAsInt());
        assertEquals("pkg_100", server.state().capturedOrders.get(0).get("package_id").getAsString());
        assertEquals(before, fan().coins);
        assertEquals(String.valueOf(before), SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void paidPurchaseRaisesTheBalanceByThePackageCoins() {
        PaytmPGService.setPaid(true);
        PaytmPkgActivity packages = buyFirstPackage();
        long before = coinsBeforeTap;
        waitFor(packages::isFinishing);
        assertEquals("Transaction successful", ShadowToast.getTextOfLatestToast());
        // The first package, pkg_100, adds 100 coins on the server, in the singleton and in the
        // newest passbook entry's name.
        assertEquals(before + 100, fan().coins);
        assertEquals(String.valueOf(before + 100), SingletonUserInfo.getInstance().getWalletBalance());
        assertTrue(fan().passbook.get(0).get("name").getAsString().contains("100"));
    }
}
