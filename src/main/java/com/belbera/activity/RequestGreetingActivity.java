/*
 * Collects a greeting request and posts it to the server. onCreate binds the three inputs and the
 * button. validateAndSubmit checks the text fields and builds the form map. postRequest sends the
 * map with the stored auth token and turns the reply into a toast. Only a successful reply updates
 * the cached wallet balance and closes the screen; every failure leaves the form as it was, so the
 * user can retry.
 */
package com.belbera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belbera.R;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.models.RequestGreeting;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.widget.progressbar.CustomProgressBar;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Form for a greeting request: who it is for, the occasion and a message for the artist. The
 * request is posted with requestGreeting and the server's answer is shown; on success the screen
 * closes.
 */
public class RequestGreetingActivity extends RazrActivity {
    /**
     * Read only when the button is pressed, so their values are taken at submit time.
     */
    private EditText nameEdit, messageEdit;
    private Spinner occasionSpinner;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, RequestGreetingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_greeting);
        setTitle(R.string.str_request_greeting_title);
        nameEdit = findViewById(R.id.et_greeting_name);
        occasionSpinner = findViewById(R.id.sp_greeting_occasion);
        messageEdit = findViewById(R.id.et_greeting_message);
        findViewById(R.id.btn_request_greeting).setOnClickListener(v -> validateAndSubmit());
    }

    /**
     * The name and the message must not be blank; the first one missing is reported.
     */
    private void validateAndSubmit() {
        // Trimmed first, so input made only of spaces counts as blank and is rejected like empty
        // input.
        String name = nameEdit.getText().toString().trim();
        String message = messageEdit.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.str_greeting_enter_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (message.isEmpty()) {
            Toast.makeText(this, R.string.str_greeting_enter_message, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // These fixed artist_id, platform and v values are the same ones VideoGreetingListActivity
        // sends when it lists greetings.
        params.put("artist_id", "5e94447d6338902fdf2b3b42");
        params.put("platform", "android");
        params.put("v", "1.3.0");
        params.put("name", name);
        // The occasion is sent as the display text of the selected spinner entry.
        params.put("occasion", occasionSpinner.getSelectedItem().toString());
        params.put("message", message);
        postRequest(params);
    }

    private void postRequest(HashMap<String, Object> params) {
        // The loader stays up until either callback dismisses it, so it blocks repeat taps while
        // the request is pending.
        CustomProgressBar loader = new CustomProgressBar(this, "Loading...");
        loader.show();
        // When no token is stored, the empty string is sent as the token.
        String authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        PostApiClient.getPostApi().requestGreeting(authToken, params).enqueue(new RestCallBack<RequestGreeting>() {
            @Override
            public void onSuccess(Response<RequestGreeting> response) {
                loader.dismiss();
                RequestGreeting result = response.body();
                // A null body gives the generic error text.
                if (result == null) {
                    Toast.makeText(RequestGreetingActivity.this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                } else if (result.error || result.status_code != 200) {
                    // The first server error message is preferred. For example, error_messages
                    // ["Not enough coins"] shows that text; an empty or null list falls back to
                    // message.
                    String error = result.error_messages != null && !result.error_messages.isEmpty() ? result.error_messages.get(0) : result.message;
                    Toast.makeText(RequestGreetingActivity.this, error, Toast.LENGTH_LONG).show();
                } else {
                    // The balance is set only when the reply carries coins_after_txn, so a reply
                    // without it leaves the cached balance as it was.
                    if (result.data != null && result.data.coins_after_txn != null) {
                        SingletonUserInfo.getInstance().setWalletBalance(result.data.coins_after_txn);
                    }
                    Toast.makeText(RequestGreetingActivity.this, result.message, Toast.LENGTH_LONG).show();
                    // The screen closes only on success.
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                loader.dismiss();
                Toast.makeText(RequestGreetingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
