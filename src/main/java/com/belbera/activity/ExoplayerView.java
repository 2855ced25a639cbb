/*
 * Sets up the views first, then registers the prepared and error listeners, and only then sets the
 * video URI, so no event can arrive before its listener. The cover and spinner stay until
 * preparation succeeds.
 */
package com.belbera.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belbera.R;
import com.belbera.utils.ImageUtils;

/**
 * Plays the video at VIDEO_URL in a VideoView with playback controls, under its VIDEO_NAME. The
 * COVER_IMG picture, when given, shows until the video is ready to play.
 */
public class ExoplayerView extends RazrActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer_view);
        TextView nameText = findViewById(R.id.tv_video_name);
        ImageView cover = findViewById(R.id.iv_video_cover);
        ProgressBar progress = findViewById(R.id.pb_video);
        VideoView videoView = findViewById(R.id.vv_player);

        nameText.setText(getIntent().getStringExtra("VIDEO_NAME"));
        String coverUrl = getIntent().getStringExtra("COVER_IMG");
        if (coverUrl != null) {
            ImageUtils.loadImage(cover, coverUrl);
        }
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the playback controls over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Playback does not begin on its own, so start is called here, once the media is prepared.
        // The cover and spinner are hidden at the same moment.
        videoView.setOnPreparedListener(player -> {
            cover.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            videoView.start();
        });
        // Returning true marks the error as handled, so VideoView shows no dialog of its own. The
        // cover stays visible.
        videoView.setOnErrorListener((player, what, extra) -> {
            progress.setVisibility(View.GONE);
            Toast.makeText(this, R.string.str_video_cannot_play, Toast.LENGTH_SHORT).show();
            return true;
        });
        // VIDEO_URL must be present, because Uri.parse rejects null.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("VIDEO_URL")));
    }
}
