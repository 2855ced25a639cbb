/*
 * Turns ImageLoader's byte counts into a percentage on the dialog's image progress bar: 300 of
 * 1024 bytes gives 29.3, which rounds to 29.
 */
package com.belbera.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ProfileImageProgressListener implements
        ImageLoadingProgressListener {
    public ProfileActivityNew profileActivity;
    @Override
    public void onProgressUpdate(String imageUri, View view,
                                    int current, int total) {
        ProfileActivityNew.getImageProgressBar(profileActivity).setProgress(Math.round(100.0f * current
                / total));
    }
}
