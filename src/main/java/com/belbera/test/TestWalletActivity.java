/*
 * Shows a wallet screen with a coin balance, a link to the coin purchase screen, an info dialog
 * and a ledger history fragment. The balance comes from two places: the value cached in
 * SingletonUserInfo, or the coins-and-XP API, whose success writes both the TextView and that
 * cache. A receiver is registered in onCreate and unregistered in onDestroy, and it only raises
 * the balanceUpdated flag. onResume consumes that flag by refetching coins and reloading the
 * ledger's first page.
 */
package com.belbera.test;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbera.R;
import com.belbera.activity.ActivityPurchaseCoins;
import com.belbera.activity.RazrActivity;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.fragment.FragmentLedgerHistory;
import com.belbera.models.coinpackages.Coins;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.MoEngageUtil;
import com.belbera.utils.ViewUtils;

import java.util.List;

import retrofit2.Response;

public class TestWalletActivity extends RazrActivity {

    public View loadingView;
    public TextView xpCountView;
    /**
     * Read once in onCreate from shared preferences (empty string when absent) and sent with every
     * coins request.
     */
    public String authToken;
    public BroadcastReceiver balanceReceiver;
    public IntentFilter balanceFilter;
    /**
     * Raised by any broadcast with action "balanceUpdated" and cleared in onResume, so an update
     * received while the screen is in the background is applied when it returns.
     */
    public boolean balanceUpdated = false;
    /**
     * Null until a successful response carries non-null coins; onResume treats null as "fetch from
     * the network" and non-null as "redraw the cache".
     */
    public String coins;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_activity_wallet);

        findViewById(R.id.backLayout).setOnClickListener(view -> onBackPressed());

        loadingView = findViewById(R.id.tv_loading);
        xpCountView = findViewById(R.id.tvXpCount);
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        // Shows the cached balance at once; the network fetch waits for onResume, because coins is
        // still null here.
        updateXpCount();
        findViewById(R.id.cv_wallet).setOnClickListener(view -> {
            MoEngageUtil.trackUiClick("Wallet_Coins_Tab_GoogleWallet");
            startActivity(new Intent(TestWalletActivity.this, ActivityPurchaseCoins.class));
        });

        // Attached under its class name so that updatePurchaseHistory can later find it by type
        // and reload it.
        FragmentLedgerHistory fragment = new FragmentLedgerHistory();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentFragment, fragment,
                        fragment.getClass().getSimpleName()).commit();

        findViewById(R.id.iv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWalletInfoDialog();
            }
        });

        registerBalanceReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(balanceReceiver);
    }

    /**
     * The first resume fetches coins, and later resumes redraw the cached balance. If the flag is
     * set, a fetch and a ledger reload follow either branch, so a first resume with the flag set
     * issues two fetches.
     */
    @Override
    public void onResume() {
        if (coins == null) {
            updateCoins();
        } else {
            updateXpCount();
        }
        Log.d("TestWalletActivity", "onResume -> isBalanceUpdated : " + balanceUpdated);
        if (balanceUpdated) {
            // Cleared before refreshing, so each run of broadcasts causes one refresh.
            balanceUpdated = false;
            Log.d("TestWalletActivity", "onResume -> calling callUpdateCoins & updatePurchaseHistory");
            updateCoins();
            updatePurchaseHistory();
        }
        super.onResume();
    }

    /**
     * Shows the loader, then requests coins with the fixed version argument "1.3.0" and the stored
     * token.
     */
    public final void updateCoins() {
        loadingView.setVisibility(View.VISIBLE);
        Log.d("TestWalletActivity", "onUpdateCoins called");
        PostApiClient.getPostApi().getCoinsAndXp(authToken, "1.3.0").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onSuccess(Response<Coins> response) {
                Log.d("TestWalletActivity", "onUpdateCoins -> onResponseSuccess called");
                loadingView.setVisibility(View.GONE);
                if (response.body() != null) {
                    Log.d("TestWalletActivity", "onUpdateCoins -> onResponseSuccess response.body() != null");
                    // The balance changes only when status_code is 200 and both data and
                    // data.coins are non-null; any other non-null body just hides the loader.
                    if (response.body().status_code == 200) {
                        Log.d("TestWalletActivity", "onUpdateCoins -> onResponseSuccess response.body().status_code == 200");
                        if (response.body().data != null) {
                            Log.d("TestWalletActivity", "onUpdateCoins -> onResponseSuccess response.body().data != null");
                            if (response.body().data.coins != null) {
                                Log.d("TestWalletActivity", "onUpdateCoins -> onResponseSuccess response.body().data.coins != null");
                                coins = response.body().data.coins;
                                Log.d("TestWalletActivity", "onUpdateCoins -> onResponseSuccess response.body().data.coins : " + coins);
                                ViewUtils.setText(xpCountView, response.body().data.coins);
                                SingletonUserInfo.getInstance().setWalletBalance(response.body().data.coins);
                            }
                        }
                    }
                } else {
                    Log.d("TestWalletActivity", "onUpdateCoins -> onResponseSuccess response.body() == null");
                    // A null body surfaces the HTTP response message as a toast.
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(int responseCode, String message) {
                Log.d("TestWalletActivity", "onUpdateCoins -> onResponseFailure");
                loadingView.setVisibility(View.GONE);
                // On failure the cached balance is redrawn instead, or "0" when nothing is cached.
                updateXpCount();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void registerBalanceReceiver() {
        balanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                balanceUpdated = true;
            }
        };
        balanceFilter = new IntentFilter("balanceUpdated");
        registerReceiver(balanceReceiver, balanceFilter);
    }

    /**
     * A non-empty cached balance is hidden behind the loader for 1200 ms and then displayed; a
     * null or empty cache shows "0" immediately.
     */
    public final void updateXpCount() {
        if (SingletonUserInfo.getInstance().getWalletBalance() != null &&
                SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
            loadingView.setVisibility(View.VISIBLE);
            xpCountView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    xpCountView.setVisibility(View.VISIBLE);
                    ViewUtils.setText(xpCountView, SingletonUserInfo.getInstance().getWalletBalance());
                }
            }, 1200);
        } else {
            ViewUtils.setText(xpCountView, "0");
        }
    }

    public final void showWalletInfoDialog() {
        // Inflated with no parent, then shown as a plain AlertDialog with no buttons.
        View dialogView = View.inflate(TestWalletActivity.this, R.layout.dialog_wallet_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(TestWalletActivity.this);
        builder.setView(dialogView);
        builder.show();
    }

    public final void updatePurchaseHistory() {
        Log.d("TestWalletActivity", "updatePurchaseHistory called");
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Only the fragment at index 0 is examined: it is reloaded only when it is an added
        // FragmentLedgerHistory, and otherwise nothing happens.
        if (fragments.size() > 0) {
            Log.d("TestWalletActivity", "updatePurchaseHistory -> fragment.size() > 0");
            if (fragments.get(0) != null && fragments.get(0) instanceof FragmentLedgerHistory && fragments.get(0).isAdded()) {
                Log.d("TestWalletActivity", "updatePurchaseHistory -> fragment.get(0) is of FragmentLedgerHistory type");
                ((FragmentLedgerHistory) fragments.get(0)).loadFirstPage();
                Log.d("TestWalletActivity", "updatePurchaseHistory -> ((FragmentLedgerHistory) fragments.get(0)).loadFirstPage() called");
            }
        }
    }
}
