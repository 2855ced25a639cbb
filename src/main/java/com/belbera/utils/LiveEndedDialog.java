/*
 * Shows a full-screen dialog that the user cannot cancel, with a message and a close control.
 * Closing it dismisses the dialog and, when the dialog was opened from ActivityGoLiveAgora, also
 * finishes that activity. The constructor holds the message until onCreate inflates the layout and
 * bindViews puts the message into the text view.
 */
package com.belbera.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbera.R;
import com.belbera.activity.ActivityGoLiveAgora;

public class LiveEndedDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public String message;

    public TextView
            messageView,
            closeView;

    /**
     * Must run after setContentView, since findViewById searches the inflated no_live_dialog
     * layout; onCreate calls it last for that reason.
     */
    public final void bindViews() {
        messageView = findViewById(R.id.tvLiveMessage);
        closeView = findViewById(R.id.tvCloseDialog);
        messageView.setText(message);
        setCloseListener();
    }

    public final void setCloseListener() {
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCloseDialog:
                // The check uses the context passed to the constructor, so a dialog built with any
                // other context only dismisses itself.
                if (context instanceof ActivityGoLiveAgora) {
                    dismiss();
                    ((Activity) context).finish();
                } else {
                    dismiss();
                }
                break;
        }
    }

    public LiveEndedDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setupScreen(context);
        setContentView(R.layout.no_live_dialog);
        // A transparent window background plus MATCH_PARENT layout lets the layout's own content
        // fill the screen instead of the default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches are ignored, so the close view is the only way out.
        setCancelable(false);
        bindViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
