/*
 * Lists the user's greeting requests. requestPage asks getGreetingList for one page and turns each
 * GreetingItem into a four-column row, then hands the rows and paging data to
 * RequestHistoryActivity.showPage. Any bad reply goes to showError, which ends paging.
 */
package com.belbera.activity;

import android.app.Activity;
import android.content.Intent;

import com.belbera.R;
import com.belbera.models.GreetingsList;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The greetings the user has requested (getGreetingList): who each is for, the message, its
 * status, and date with price.
 */
public class VideoGreetingListActivity extends RequestHistoryActivity {

    /**
     * Android needs a public no-argument constructor to create the activity; the title and empty
     * texts are fixed here.
     */
    public VideoGreetingListActivity() {
        super(R.string.str_my_greetings_title, R.string.str_no_greetings);
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, VideoGreetingListActivity.class));
    }

    @Override
    protected void requestPage(String authToken, int page) {
        // Sends the same fixed artist id, platform and version as RequestGreetingActivity, null as
        // the fifth argument, and the 1-based page number.
        PostApiClient.getPostApi().getGreetingList(authToken, "5e25b6bab7c0f3289f76f057", "android", "1.3.0", null, page)
                .enqueue(new RestCallBack<GreetingsList>() {
                    @Override
                    public void onSuccess(Response<GreetingsList> response) {
                        GreetingsList body = response.body();
                        // A non-200 status or missing data counts as an error, so the list stops
                        // paging instead of showing a partial page.
                        if (body == null || body.status_code != 200 || body.data == null) {
                            showError(getString(R.string.txt_something_wrong));
                            return;
                        }
                        List<String[]> rows = new ArrayList<>();
                        // A null list still counts as a valid page with no rows; its paging data
                        // decides whether more pages follow.
                        if (body.data.list != null) {
                            for (GreetingsList.GreetingItem item : body.data.list) {
                                // The fourth column combines created_at and coins through the
                                // str_history_date_coins format.
                                rows.add(new String[]{item.name, item.message, item.status,
                                        getString(R.string.str_history_date_coins, item.created_at, item.coins)});
                            }
                        }
                        showPage(rows, body.data.paginate_data);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showError(message);
                    }
                });
    }
}
