/*
 * Binds one user's badges to rows that show an icon, a name and a level. The row count comes from
 * userData.badges, so only rows that exist are ever bound. Replacing userData or its list is not
 * seen by the RecyclerView until the owner calls a notify method.
 */
package com.belbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.models.UserData;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.ViewUtils;

/**
 * Badges of one user in the profile's horizontal list. A null user or a null badge list shows no
 * rows.
 */
public class FragmentBadgesListAdapter extends RecyclerView.Adapter<FragmentBadgesListAdapter.BadgeViewHolder> {

    public Context context;
    public UserData userData;

    public FragmentBadgesListAdapter(Context context, UserData userData) {
        this.context = context;
        this.userData = userData;
    }

    @Override
    public BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BadgeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fragment_badges_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BadgeViewHolder holder, int position) {
        // Only positions below getItemCount are bound, so userData and its badge list are non-null
        // whenever this method runs.
        ImageUtils.loadImage(holder.icon, userData.badges.get(position).icon);
        ViewUtils.setText(holder.name, userData.badges.get(position).name);
        // The empty-string prefix turns the numeric level into text before it is set.
        ViewUtils.setText(holder.level, "" + userData.badges.get(position).level);
    }

    @Override
    public int getItemCount() {
        // A null user or a null badge list yields zero rows, so onBindViewHolder is never called
        // and never reads them.
        return userData == null || userData.badges == null ? 0 : userData.badges.size();
    }

    public static class BadgeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name, level;

        public BadgeViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_badge_icon);
            name = itemView.findViewById(R.id.tv_badge_name);
            level = itemView.findViewById(R.id.tv_badge_level);
        }
    }
}
