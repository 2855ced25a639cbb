/*
 * Shows a comment's replies plus an optional footer row. ReplyCommentsActivity feeds pages through
 * addAll and single new replies through add. The footer's presence depends on the size of the last
 * page, and footerShown keeps the row count and the notify calls in step. The activity serves both
 * as the Glide context and as the load-more callback.
 */
package com.belbera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.activity.ReplyCommentsActivity;
import com.belbera.interfaces.PaginationAdapterCallback;
import com.belbera.models.CommentList;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies under one comment, oldest first. After a full page a "load more" footer closes the
 * list; tapping it asks the activity (its PaginationAdapterCallback) for the current page again,
 * which is how a page that failed to load is retried.
 */
public class ReplyCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replies use view type 0. Only the single trailing position, when the footer is shown, uses
     * type 1.
     */
    private static final int TYPE_REPLY = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * ReplyCommentsActivity requests five replies per page.
     */
    private static final int PAGE_SIZE = 5;

    private final ReplyCommentsActivity activity;
    /**
     * The same activity object, kept as its callback interface for the footer tap.
     */
    private final PaginationAdapterCallback callback;
    private final List<CommentList> replies = new ArrayList<>();
    /**
     * Whether the footer row exists. It must change only through setFooterShown, or the counts
     * reported to RecyclerView would no longer match getItemCount.
     */
    private boolean footerShown = false;

    public ReplyCommentsAdapter(ReplyCommentsActivity activity) {
        this.activity = activity;
        this.callback = activity;
    }

    /**
     * Appends one page of replies. The footer stays only while pages come back full, since a
     * shorter page is the last one.
     */
    public void addAll(List<CommentList> page) {
        // Rows are inserted at the old count, which pushes an existing footer down. Example: 5
        // replies and a page of 5 insert positions 5 to 9, and the footer stays at 10; a later
        // page of 3 adds 10 to 12 and then removes the footer.
        int start = replies.size();
        replies.addAll(page);
        notifyItemRangeInserted(start, page.size());
        setFooterShown(page.size() >= PAGE_SIZE);
    }

    /**
     * Adds a reply the user has just posted at the end, above the footer.
     */
    public void add(CommentList reply) {
        // The footer is left as it is; the new reply takes the last reply position, just before
        // the footer.
        replies.add(reply);
        notifyItemInserted(replies.size() - 1);
    }

    private void setFooterShown(boolean shown) {
        // Notifying only on a real change keeps the footer from being inserted or removed twice.
        if (shown != footerShown) {
            footerShown = shown;
            if (shown) {
                // After the update, the footer sits at position replies.size(), right after the
                // last reply.
                notifyItemInserted(replies.size());
            } else {
                notifyItemRemoved(replies.size());
            }
        }
    }

    /**
     * Counts the footer too; it is only shown after a page of replies, so an empty list counts 0.
     */
    @Override
    public int getItemCount() {
        return replies.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to replies.size() can be the footer, and it exists only while
        // footerShown is true.
        return position < replies.size() ? TYPE_REPLY : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            View footer = inflater.inflate(R.layout.item_reply_footer, parent, false);
            // The listener is set once when the footer view is made; each tap calls onLoadMore on
            // the activity.
            footer.setOnClickListener(v -> callback.onLoadMore());
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return new ReplyViewHolder(inflater.inflate(R.layout.item_reply_comment, parent, false));
    }

    /**
     * A "stickers" reply holds the sticker's image URL in comment; any other reply is text.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer holder has nothing to bind.
        if (!(holder instanceof ReplyViewHolder)) {
            return;
        }
        ReplyViewHolder row = (ReplyViewHolder) holder;
        CommentList reply = replies.get(position);
        row.name.setText(reply.customer_name);
        row.date.setText(reply.date_diff_for_human);
        if ("stickers".equals(reply.type)) {
            row.text.setVisibility(View.GONE);
            row.sticker.setVisibility(View.VISIBLE);
            // Glide is tied to the activity's lifecycle. Both branches switch visibility because
            // holders are reused between sticker and text replies.
            Glide.with(activity).load(reply.comment).into(row.sticker);
        } else {
            row.sticker.setVisibility(View.GONE);
            row.text.setVisibility(View.VISIBLE);
            row.text.setText(reply.comment);
        }
    }

    static class ReplyViewHolder extends RecyclerView.ViewHolder {
        final TextView name, text, date;
        final ImageView sticker;

        ReplyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_reply_name);
            text = view.findViewById(R.id.tv_reply_text);
            date = view.findViewById(R.id.tv_reply_date);
            sticker = view.findViewById(R.id.iv_reply_sticker);
        }
    }
}
