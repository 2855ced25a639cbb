/*
 * Wraps ImageLoader.getInstance().displayImage with shared options. getDefaultOptions builds one
 * options object, with memory and disk caching and EXIF rotation, on first use. Cover loads copy
 * it and add a colour placeholder for the loading, empty and failed states.
 */
package com.belbera.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Puts pictures into ImageViews with Universal-Image-Loader (set up by RazrApplication). Loads
 * are cached in memory and on disk.
 */
public class ImageUtils {

    /**
     * Built lazily by getDefaultOptions and reused by every load after that.
     */
    private static DisplayImageOptions defaultOptions;

    private static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return defaultOptions;
    }

    public static void loadImage(ImageView imageView, String url) {
        // Because of the caching, a second call for the same URL can be served without the
        // network.
        ImageLoader.getInstance().displayImage(url, imageView, getDefaultOptions());
    }

    /**
     * Shows progressBar while the picture loads and hides it when the load ends in any way.
     */
    public static void loadImage(ImageView imageView, String url, final ProgressBar progressBar) {
        ImageLoader.getInstance().displayImage(url, imageView, getDefaultOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Made visible here, not by the caller, so a bar that starts hidden still shows
                // during the load.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null view is ignored instead of throwing.
     */
    public static void loadDrawable(ImageView imageView, @DrawableRes int drawable) {
        if (imageView != null) {
            imageView.setImageResource(drawable);
        }
    }

    /**
     * The placeholder colour shows while loading and stays when the URL is empty or fails.
     */
    public static void loadCoverFromUrl(ImageView imageView, String url, @ColorRes int placeholder) {
        ImageLoader.getInstance().displayImage(url, imageView, coverOptions(placeholder));
    }

    /**
     * Same as loadCoverFromUrl for a local (content: or file:) picture.
     */
    public static void loadCoverFromUri(ImageView imageView, Uri uri, @ColorRes int placeholder) {
        // A null Uri becomes a null address, which the loader treats as empty, so the placeholder
        // shows.
        ImageLoader.getInstance().displayImage(uri == null ? null : uri.toString(), imageView, coverOptions(placeholder));
    }

    /**
     * Builds a new options object on every call, cloned from the defaults, so caching and EXIF
     * handling carry over while the shared object stays unchanged.
     */
    private static DisplayImageOptions coverOptions(@ColorRes int placeholder) {
        // A colour resource loads as a ColorDrawable wherever a drawable id is taken.
        return new DisplayImageOptions.Builder()
                .cloneFrom(getDefaultOptions())
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .build();
    }
}
