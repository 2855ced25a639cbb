/*
 * Shows a swipeable set of banner images, one page per BucketContentsData, and forwards a tap on a
 * page's image to the ClickItemPosition given at construction. Each page shows photo_cover, falls
 * back to photo_thumb_m, and hides its image when both are empty. No pager state is saved or
 * restored.
 */
package com.belbera.homepage;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belbera.R;
import com.belbera.interfaces.ClickItemPosition;
import com.belbera.models.sqlite.BucketContentsData;
import com.belbera.utils.ImageUtils;

import java.util.List;

public class MultiPhotoAdapter extends PagerAdapter {

    public Context context;
    public List<BucketContentsData> photos;
    public ClickItemPosition clickListener;

    public MultiPhotoAdapter() {
    }

    public MultiPhotoAdapter(Context context,
                      List<BucketContentsData> photos, ClickItemPosition clickListener) {
        this.context = context;
        this.photos = photos;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object is the page root returned by instantiateItem, so this cast needs the item
        // layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_pager_multi_photo, container, false);

        ImageView imageView = view.findViewById(R.id.iv_item_multi_photo);
        ProgressBar progressBar = view.findViewById(R.id.pb_imageLoader);

        // Example: an empty cover with a thumbnail loads the thumbnail; both null or empty hide
        // the image, leaving nothing tappable on that page.
        if (photos.get(position).photo_cover != null && photos.get(position).photo_cover.length() > 0) {
            ImageUtils.loadImage(imageView, photos.get(position).photo_cover);
            imageView.setVisibility(View.VISIBLE);
        } else if (photos.get(position).photo_thumb_m != null && photos.get(position).photo_thumb_m.length() > 0) {
            ImageUtils.loadImage(imageView, photos.get(position).photo_thumb_m);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);

        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both position arguments are 0, so the listener can tell pages apart only by the
                // item object.
                clickListener.onItemClick2(0, 0, photos.get(position));
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null here and ignoring input in restoreState means the pager rebuilds its pages
     * from photos instead of restoring them.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
