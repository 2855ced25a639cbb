/*
 * A non-cancelable dialog with a spinner and an optional message. The constructor stores the text
 * and turns off cancelling, and onCreate inflates the layout and then either fills the message
 * view or hides it.
 */
package com.belbera.widget.progressbar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belbera.R;

/**
 * A small dialog with a spinner and a message; an empty message shows the spinner alone. Back
 * press and outside taps do not close it.
 */
public class CustomProgressBar extends Dialog {

    private final String message;

    public CustomProgressBar(Context context, String message) {
        super(context);
        this.message = message;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the window rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress_bar);
        TextView messageView = findViewById(R.id.tv_progress_message);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }
}
