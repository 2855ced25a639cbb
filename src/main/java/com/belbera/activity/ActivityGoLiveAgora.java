/*
 * Builds a small event object from the launch extras, so the feedback dialog refers to the same
 * event the screen shows.
 */
package com.belbera.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belbera.R;
import com.belbera.models.BucketInnerContent;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.LiveEventFeedbackDialog;

/**
 * A plain stand-in for the live event screen: the live video engine is not part of this build, so
 * it shows only the event ("event_id", "event_name", "event_image" extras). Leaving it asks for
 * feedback on the event first and closes once that dialog is closed.
 */
public class ActivityGoLiveAgora extends RazrActivity {
    /**
     * Filled in onCreate and later handed to the feedback dialog. Only _id, name and photo.medium
     * are ever set.
     */
    private final BucketInnerContent event = new BucketInnerContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_live_agora);
        event._id = getIntent().getStringExtra("event_id");
        event.name = getIntent().getStringExtra("event_name");
        // photo is always created, so reading photo.medium never meets a null photo, even when the
        // image extra is missing.
        event.photo = new BucketInnerContent.Photo();
        event.photo.medium = getIntent().getStringExtra("event_image");
        setTitle(event.name);
        ((TextView) findViewById(R.id.tv_live_event_name)).setText(event.name);
        // When the image extra is missing, the view keeps what the layout gives it.
        if (event.photo.medium != null) {
            ImageUtils.loadImage(findViewById(R.id.iv_live_event), event.photo.medium);
        }
    }

    /**
     * Back shows the feedback dialog for the event instead of leaving; the dialog reports its
     * closing (sent or skipped) to the listener, which finishes the screen.
     */
    @Override
    public void onBackPressed() {
        // The listener ignores all three arguments, so the screen finishes whichever way the
        // dialog closes.
        new LiveEventFeedbackDialog(this, event, (fromCode, position, data) -> finish()).show();
    }
}
