/*
 * Plugs one request into RequestHistoryActivity. The base class is given the title and empty-list
 * text, calls requestPage with a token and page number, and takes the rows back through showPage
 * or a message through showError. This class turns each page of calls into rows of four display
 * strings.
 */
package com.belbera.activity;

import android.app.Activity;
import android.content.Intent;

import com.belbera.R;
import com.belbera.models.PrivateCallListModel;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The private video calls the user has requested (getPrivateCallList): each call's length, price,
 * status and date.
 */
public class PrivateCallListActivity extends RequestHistoryActivity {

    public PrivateCallListActivity() {
        // The title and empty-list text resources handed to the base screen.
        super(R.string.str_my_calls_title, R.string.str_no_calls);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PrivateCallListActivity.class));
    }

    @Override
    protected void requestPage(String authToken, int page) {
        PostApiClient.getPostApi().getPrivateCallList(authToken, page).enqueue(new RestCallBack<PrivateCallListModel>() {
            @Override
            public void onSuccess(Response<PrivateCallListModel> response) {
                PrivateCallListModel body = response.body();
                // A reply that is not 200, or a 200 without data, is shown as an error. A 200 with
                // data but no list becomes an empty page.
                if (body == null || body.status_code != 200 || body.data == null) {
                    showError(getString(R.string.txt_something_wrong));
                    return;
                }
                List<String[]> rows = new ArrayList<>();
                if (body.data.list != null) {
                    for (PrivateCallListModel.CallItem item : body.data.list) {
                        // Each row holds the duration text, the coins text, the raw status and the
                        // raw creation time, in that order, as showPage receives them.
                        rows.add(new String[]{getString(R.string.str_call_duration, item.duration),
                                getString(R.string.str_call_coins, item.coins), item.status, item.created_at});
                    }
                }
                // paginate_data is passed on as received, even when it is null.
                showPage(rows, body.data.paginate_data);
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }
}
