/*
 * Shows a list of BucketContentsData entries as image tiles, each with an optional lock or unlock
 * badge. onCreateViewHolder inflates the same layout into a ContentViewHolder for every row.
 * onBindViewHolder picks the image and badge state from the item's type, its coin price and
 * whether the signed-in user has unlocked it, then bindClickListener wires the image tap. A tap
 * passes the item and a Callback to the ClickItemPositionHome listener, which can call refresh to
 * have this adapter rebind a row.
 */
package com.belbera.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.interfaces.ClickItemPositionHome;
import com.belbera.models.sqlite.BucketContentsData;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.Utils;

import java.util.List;

public class SecondLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference as passed in, so changes the caller makes to this list show up after a
     * notify call.
     */
    public List<BucketContentsData> items;
    public Context context;
    public ClickItemPositionHome clickListener;

    // Every position gets its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public SecondLevelAdapter(Context context, List<BucketContentsData> items, ClickItemPositionHome clickListener) {
        this.context = context;
        this.items = items;
        // RecyclerView requires this before an observer is registered, so it belongs in the
        // constructor.
        setHasStableIds(true);
        this.clickListener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the index itself: position 3 gets id 3, so ids follow position rather than the
        // item.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (items != null) {
            final BucketContentsData data = items.get(position);
            ContentViewHolder viewHolder = (ContentViewHolder) holder;
            // A positive coin value marks a photo as paid, which is the only case that shows a
            // badge.
            int coins = Utils.parseInt(data.coins);
            // Prefers the thumbnail; otherwise the video cover, or null when there is neither.
            String image_uri = data.photo_thumb_m != null ? data.photo_thumb_m : getVideoCover(data);
            // Example: a "photo" costing 5 coins that the signed-in user has unlocked gets the
            // unlock badge, and the lock badge is hidden. A non-photo item, or a photo costing 0
            // coins, hides both badges.
            if ("photo".equals(data.type)) {
                if (coins > 0) {
                    // Both checks must pass: user details must be present, and this item's _id
                    // must be unlocked.
                    if (SingletonUserInfo.getInstance().hasUserDetails()
                            && Utils.isContentUnlocked(data._id)) {
                        viewHolder.getUnlockIcon().setVisibility(View.VISIBLE);
                        viewHolder.getLockIcon().setVisibility(View.GONE);
                        // An empty video_cover is non-null, so it reaches loadImage instead of the
                        // launcher-icon fallback.
                        if (image_uri != null) {
                            ImageUtils.loadImage(viewHolder.getImage(), image_uri);
                        } else
                            viewHolder.getImage().setImageResource(R.mipmap.ic_launcher);
                    } else {
                        viewHolder.getLockIcon().setVisibility(View.VISIBLE);
                        viewHolder.getUnlockIcon().setVisibility(View.GONE);
                        if (image_uri != null) {
                            // Only the locked path hands the progress bar to the loader.
                            ImageUtils.loadImage(viewHolder.getImage(), image_uri, viewHolder.getProgressBar());
                        } else
                            viewHolder.getImage().setImageResource(R.mipmap.ic_launcher);
                    }
                } else {
                    viewHolder.getUnlockIcon().setVisibility(View.GONE);
                    viewHolder.getLockIcon().setVisibility(View.GONE);
                    if (image_uri != null) {
                        ImageUtils.loadImage(viewHolder.getImage(), image_uri);
                    } else viewHolder.getImage().setImageResource(R.mipmap.ic_launcher);
                }
            } else {
                viewHolder.getUnlockIcon().setVisibility(View.GONE);
                viewHolder.getLockIcon().setVisibility(View.GONE);
                if (image_uri != null) {
                    ImageUtils.loadImage(viewHolder.getImage(), image_uri);
                } else viewHolder.getImage().setImageResource(R.mipmap.ic_launcher);
            }
            // Rebinding on every bind keeps the captured position and data in step with the row's
            // current item.
            bindClickListener(viewHolder, position, data);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. viewType is
        // ignored, so every row uses this one layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dashboard_content_adapter, parent, false);
        return new ContentViewHolder(view);
    }

    /**
     * Looks up the image, badges, progress bar and card once per inflated view, so binding does no
     * further findViewById calls.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        public ImageView image, unlockIcon, lockIcon;
        public ProgressBar progressBar;

        public ContentViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_title);
            progressBar = itemView.findViewById(R.id.pb_imageLoader);
            cardView = itemView.findViewById(com.gunjanarasapp.R.id.card_view);
            unlockIcon = itemView.findViewById(R.id.iv_unlock_icon);
            lockIcon = itemView.findViewById(R.id.iv_lock_icon);

        }

        public ImageView getUnlockIcon() {
            return unlockIcon;
        }

        public ImageView getLockIcon() {
            return lockIcon;
        }

        public ImageView getImage() {
            return image;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    public final void bindClickListener(ContentViewHolder viewHolder, final int position, final BucketContentsData data) {
        viewHolder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromCode is always 0 from this adapter. The refresh callback notifies whatever
                // position the listener passes, not necessarily the clicked one.
                clickListener.onItemClick(0, position, data, new Callback() {
                    @Override
                    public void refresh(int position) {
                        // The rebind reads the item's lock state again, so a row unlocked in the
                        // click handler redraws with the unlock badge.
                        notifyItemChanged(position);
                    }
                });
            }
        });
    }

    /**
     * Returns video_cover whenever it is non-null, even when empty, and null when it is null.
     */
    public final String getVideoCover(BucketContentsData itemData) {
        if (itemData.video_cover != null && itemData.video_cover.length() > 0)
            return itemData.video_cover;
        else if (itemData.video_cover != null)
            return itemData.video_cover;
        return null;
    }

    /**
     * Lets click handlers ask this adapter to redraw a row.
     */
    public interface Callback {
        void refresh(int position);
    }
}
