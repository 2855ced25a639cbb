/*
 * Asks for an e-mail address, checks it locally and, if it passes, sends forgotPassword in the
 * background. onCreate prefills the field with the address given to the constructor. send()
 * validates the address, shows a progress dialog and reports the server's answer through
 * Utils.showMessage.
 */
package com.belbera.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.belbera.R;
import com.belbera.models.ResponseBean;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.widget.progressbar.CustomProgressBar;

import retrofit2.Response;

/**
 * Sends a password reset for an e-mail address (forgotPassword) and shows the server's message.
 * The dialog closes when the server accepts the request.
 */
public class ForgetPasswordDialog extends Dialog {

    private final Activity activity;
    /**
     * Only prefills the field; send() always reads the edited text instead.
     */
    private final String email;
    private EditText emailEdit;

    public ForgetPasswordDialog(Activity activity, String email) {
        super(activity);
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forget_password);
        emailEdit = findViewById(R.id.et_forgot_email);
        emailEdit.setText(email);
        findViewById(R.id.btn_forgot_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_forgot_send).setOnClickListener(v -> send());
    }

    private void send() {
        String address = emailEdit.getText().toString().trim();
        // An empty field gets its own message before the format check runs; in both cases the
        // error sits on the field and no request goes out.
        if (TextUtils.isEmpty(address)) {
            emailEdit.setError(activity.getString(R.string.msg_enter_email_address));
            return;
        }
        if (!Utils.isValidEmail(address)) {
            emailEdit.setError(activity.getString(R.string.msg_invalid_email));
            return;
        }
        // A new progress dialog for each send, tied to the activity and dismissed in both
        // callbacks.
        final CustomProgressBar progress = new CustomProgressBar(activity, "");
        progress.show();
        PostApiClient.getPostApi().forgotPassword(address, "1.3.0").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onSuccess(Response<ResponseBean> response) {
                progress.dismiss();
                ResponseBean body = response.body();
                // Falls back to the generic text when there is no body or its message is empty.
                String message = body != null && !TextUtils.isEmpty(body.message)
                        ? body.message : activity.getString(R.string.txt_something_wrong);
                // Only status 200 closes the dialog; any other status leaves it open with the
                // address for another try.
                if (body != null && body.status_code == 200)
                    dismiss();
                Utils.showMessage(activity, message);
            }

            @Override
            public void onError(int code, String message) {
                progress.dismiss();
                // A null or empty error message is replaced by the generic text.
                Utils.showMessage(activity, TextUtils.isEmpty(message)
                        ? activity.getString(R.string.txt_something_wrong) : message);
            }
        });
    }
}
