/*
 * Collects a free-text message and posts it with the order id and capture type from the launch
 * extras, plus fixed artist and platform fields. A progress dialog covers the request, and both
 * outcomes dismiss it before showing a toast. Only a body with status_code 200 closes the screen,
 * so after any failure the user can edit the text and send again.
 */
package com.belbera.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.R;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.models.ResponseBean;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.widget.progressbar.CustomProgressBar;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Help with an order: the user describes the problem and it is sent with submitSupportFeedback
 * for the ORDER_ID (and CAPTURE_TYPE) the screen was opened with. On success the server's message
 * is shown and the screen closes.
 */
public class HelpSupportActivity extends RazrActivity {
    /**
     * Both are read once in onCreate and sent unchanged. A missing extra leaves the value null,
     * and null is then put into the map.
     */
    private String orderId, captureType;
    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_support);
        setTitle(R.string.str_help_title);
        orderId = getIntent().getStringExtra("ORDER_ID");
        captureType = getIntent().getStringExtra("CAPTURE_TYPE");
        ((TextView) findViewById(R.id.tv_help_order)).setText(getString(R.string.str_help_order_id, orderId));
        messageEdit = findViewById(R.id.et_help_message);
        findViewById(R.id.btn_help_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // The text is trimmed, so a message of only spaces counts as empty and nothing is sent.
        String message = messageEdit.getText().toString().trim();
        if (message.isEmpty()) {
            Toast.makeText(this, R.string.str_help_enter_message, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("capture_type", captureType);
        params.put("feedback", message);
        params.put("artist_id", "YOUR_ARTIST_ID");
        params.put("platform", "android");
        CustomProgressBar loader = new CustomProgressBar(this, "Loading...");
        loader.show();
        // A missing token becomes the empty string, which is still sent.
        String authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        // The app version goes as a separate argument, not inside the form fields.
        PostApiClient.getPostApi().submitSupportFeedback(authToken, params, "1.3.0").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onSuccess(Response<ResponseBean> response) {
                loader.dismiss();
                ResponseBean result = response.body();
                // Any other reply, including an HTTP success whose status_code is not 200, keeps
                // the screen open.
                if (result != null && result.status_code == 200) {
                    Toast.makeText(HelpSupportActivity.this, result.message, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // A null body falls back to the generic text. A non-200 body shows its own
                    // message, which may itself be null.
                    Toast.makeText(HelpSupportActivity.this, result != null ? result.message : getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                loader.dismiss();
                Toast.makeText(HelpSupportActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
