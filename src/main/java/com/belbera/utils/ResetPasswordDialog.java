/*
 * Collects the current password and a new one in a dialog without a title and checks them in
 * submit. A passing pair goes to the callback, and a failure is shown on the field that failed.
 * The views are looked up in onCreate, so submit works only once the dialog has been shown.
 */
package com.belbera.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.belbera.R;

/**
 * Asks for the current password and a new one twice. A valid entry goes to the callback; the
 * dialog stays open until the caller dismisses it with the server's answer.
 */
public class ResetPasswordDialog extends Dialog {

    /**
     * Same rule as sign-up: 6 to 20 characters, a letter and a digit, no spaces.
     */
    private static final String PASSWORD_RULE = "((?=.*\\d)(?=.*[A-Za-z])(?=\\S+$).{6,20})";

    public interface ResetPasswordCallback {
        void onSubmit(String currentPassword, String newPassword);
    }

    private final ResetPasswordCallback callback;
    private EditText currentPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    public ResetPasswordDialog(Context context, ResetPasswordCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView, otherwise
        // it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reset_password);
        currentPasswordEdit = findViewById(R.id.et_current_password);
        newPasswordEdit = findViewById(R.id.et_new_password);
        confirmPasswordEdit = findViewById(R.id.et_confirm_password);
        // Cancel closes the dialog without calling the callback.
        findViewById(R.id.btn_reset_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_reset_submit).setOnClickListener(v -> submit());
    }

    /**
     * Marks the first field that fails and stops there.
     */
    private void submit() {
        String currentPassword = currentPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        // Checks run in field order and each failure stops the rest, so only one error shows at a
        // time.
        if (TextUtils.isEmpty(currentPassword)) {
            showError(currentPasswordEdit, R.string.dialog_reset_password_enter_current);
        } else if (TextUtils.isEmpty(newPassword)) {
            showError(newPasswordEdit, R.string.dialog_reset_password_enter_new);
        } else if (!newPassword.matches(PASSWORD_RULE)) {
            showError(newPasswordEdit, R.string.str_demo_password);
        } else if (!newPassword.equals(confirmPassword)) {
            showError(confirmPasswordEdit, R.string.dialog_reset_password_mismatch);
        } else {
            // Only the current and new passwords go out. The dialog stays open, so each further
            // tap before the caller dismisses it sends the pair again.
            callback.onSubmit(currentPassword, newPassword);
        }
    }

    private void showError(EditText field, int message) {
        // message is a string resource id; focusing the field keeps the error popup on the field
        // that failed.
        field.setError(getContext().getString(message));
        field.requestFocus();
    }
}
