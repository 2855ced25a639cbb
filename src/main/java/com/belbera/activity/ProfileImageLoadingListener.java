/*
 * Drives the edit dialog's image progress bar while ImageLoader fetches the stored picture for
 * showEditProfileDialog. The bar shows when loading starts and hides on failure or completion. On
 * completion it also makes the header profile image visible, not the dialog image.
 */
package com.belbera.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ProfileImageLoadingListener extends
        SimpleImageLoadingListener {
    public ProfileActivityNew profileActivity;

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        ProfileActivityNew.getImageProgressBar(profileActivity).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                  FailReason failReason) {
        ProfileActivityNew.getImageProgressBar(profileActivity).setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                   Bitmap loadedImage) {
        ProfileActivityNew.getImageProgressBar(profileActivity).setVisibility(View.GONE);
        ProfileActivityNew.getUserProfileImage(profileActivity).setVisibility(View.VISIBLE);

    }
}
