/*
 * Shows one BucketContentsData full screen: its photo, loaded with a progress bar, and its name.
 * The close text only dismisses the dialog, and the dismiss listener set in onCreate then reports
 * to the callback.
 */
package com.belbera.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbera.R;
import com.belbera.interfaces.ContentPurchaseResponse;
import com.belbera.models.sqlite.BucketContentsData;

/**
 * Full-screen preview of a photo content with its name. When it closes, the callback is told the
 * content was shown, with the user's coin balance.
 */
public class NotificationPreviewDialog extends Dialog {

    private final BucketContentsData content;
    private final ContentPurchaseResponse callback;

    public NotificationPreviewDialog(Context context, BucketContentsData content, ContentPurchaseResponse callback) {
        // The platform theme gives a black full-screen window with no title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.content = content;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_preview);
        ImageView photo = findViewById(R.id.iv_preview_photo);
        ProgressBar progress = findViewById(R.id.pb_preview);
        TextView name = findViewById(R.id.tv_preview_name);
        // The cover is the full-size photo; the medium thumbnail stands in when there is none.
        String url = TextUtils.isEmpty(content.photo_cover) ? content.photo_thumb_m : content.photo_cover;
        ImageUtils.loadImage(photo, url, progress);
        name.setText(content.name);
        // Works the same as pressing back: both dismiss the dialog, so both reach the listener
        // below.
        findViewById(R.id.tv_preview_close).setOnClickListener(v -> dismiss());
        // Fires on every dismissal, not just the close button; the result passed is always true,
        // and the cast to int drops any fraction of the balance.
        setOnDismissListener(dialog ->
                callback.onPurchaseResult(true, (int) MoEngageUtil.INSTANCE.getWalletBalance()));
    }
}
