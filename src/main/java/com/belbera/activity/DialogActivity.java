/*
 * Shows one image from the launch extra and falls back to the default profile drawable when there
 * is none.
 */
package com.belbera.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.belbera.R;
import com.belbera.utils.ImageUtils;

/**
 * Full-screen view of the profile picture. Extra "image" is the picture URL and may be null; the
 * image's transitionName (R.string.transition_dialog) matches the callers' shared-element name.
 */
public class DialogActivity extends RazrActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        ImageView image = findViewById(R.id.iv_dialog_image);
        String url = getIntent().getStringExtra("image");
        // No picture yet shows the same placeholder as the profile screens.
        if (url != null) {
            // The URL is handed straight to ImageUtils and is not checked here.
            ImageUtils.loadImage(image, url);
        } else {
            image.setImageResource(R.drawable.user_profile);
        }
    }
}
