/*
 * Works as a loading step in front of the package screen: it makes one request, then either hands
 * off the packages or shows an error view. Only showError hides progressBar. On success the
 * activity finishes instead.
 */
package com.belbera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbera.R;
import com.belbera.models.coinpackages.CoinsAllPackages;
import com.belbera.retrofit.ApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.ViewUtils;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Loads the in-app coin packages and hands them to PaytmPkgActivity as "PKG_LIST", then closes.
 * When they cannot be loaded it stays open with the error.
 */
public class ActivityPurchaseCoins extends RazrActivity {

    public View progressBar;
    public TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_coins);
        progressBar = findViewById(R.id.pb_packages);
        errorText = findViewById(R.id.tv_packages_error);

        // The arguments are artist id, platform and app version, in the order the other calls to
        // this API use.
        ApiClient.getApi().getInAppCoinsPackages("YOUR_ARTIST_ID", "android", "1.3.0").enqueue(new RestCallBack<CoinsAllPackages>() {
            @Override
            public void onSuccess(Response<CoinsAllPackages> response) {
                // An empty list still passes these checks and opens the package screen. A 200 body
                // with a null data or list counts as a failure.
                if (response.body() != null && response.body().status_code == 200
                        && response.body().data != null && response.body().data.list != null) {
                    // The list is copied into an ArrayList because putParcelableArrayListExtra
                    // needs that type. The items must be Parcelable.
                    startActivity(new Intent(ActivityPurchaseCoins.this, PaytmPkgActivity.class)
                            .putParcelableArrayListExtra("PKG_LIST", new ArrayList<>(response.body().data.list)));
                    // Finishing drops this step from the back stack, so going back from the
                    // package screen skips it.
                    finish();
                } else {
                    showError(getString(R.string.txt_something_wrong));
                }
            }

            @Override
            public void onError(int code, String message) {
                showError(message);
            }
        });
    }

    /**
     * Swaps the spinner for the error text. There is no retry here, so the user has to leave and
     * reopen the screen.
     */
    public final void showError(String message) {
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        ViewUtils.setText(errorText, message);
    }
}
