/*
 * Shows image download progress as a 0–100 value on progressBar; for example, 250 of 1000 bytes
 * gives 25.
 */
package com.belbera.fragment;

import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImageProgressListener implements ImageLoadingProgressListener{

    public ProgressBar progressBar;

    @Override
    public void onProgressUpdate(String s, View view, int current, int total)
    {
        progressBar.setProgress(Math.round(100.0f*current/total));
    }
}
