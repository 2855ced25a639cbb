/*
 * Image-loader listener that shows progressBar while an image loads and hides it when loading
 * fails or completes. On completion it also makes imageView visible. Both fields must be set
 * before the listener is passed to a load, because every callback uses them.
 */
package com.belbera.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.razrcorp.customui.CircleImageView;

public class ImageLoadStateListener  extends SimpleImageLoadingListener{

    public ProgressBar progressBar;
    public CircleImageView imageView;

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }
}
