/*
 * Feeds a ViewPager with one ImageView per media entry. instantiateItem builds the view, starts a
 * Glide load into it and adds it to the container, and destroyItem removes it again. The view
 * itself serves as the page key, which is why isViewFromObject compares by identity. getCount
 * reads the list passed in, so the page count follows that list's size.
 */
package com.belbera.wardrobe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.belbera.R;
import com.belbera.models.WardrobeList;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page per media entry of a wardrobe item: its photo, or for a video its cover picture.
 */
public class AdapterWardrobePhotos extends PagerAdapter {
    private final Context context;
    private final List<WardrobeList.Media> media;

    public AdapterWardrobePhotos(Context context, List<WardrobeList.Media> media) {
        this.context = context;
        this.media = media;
    }

    @Override
    public int getCount() {
        return media.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        WardrobeList.Media entry = media.get(position);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only type "photo" loads url; any other type, including null, loads cover, with the
        // placeholder shown until the image arrives.
        Glide.with(context)
                .load("photo".equals(entry.type) ? entry.url : entry.cover)
                .placeholder(R.drawable.wardrobe_placeholder)
                .into(image);
        // The adapter must add the view to the container itself; the pager only keeps the returned
        // object as the page key.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
