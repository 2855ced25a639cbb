/*
 * Shows stickers as cells and reports taps. Each GridItemsCopy wraps a GoLiveGiftsItem, which
 * supplies the thumb image and the coin price. The list is the caller's own object, not a copy.
 * Changes to it show up only after the caller notifies the adapter.
 */
package com.belbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.interfaces.OnGiftSelectedTwo;
import com.belbera.models.GridItemsCopy;
import com.belbera.models.sqlite.GoLiveGiftsItem;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Sticker cells: the sticker's picture, with its coin price under it when it is a paid one.
 * Tapping a cell hands its sticker to the listener. Used for the strip and for each pager grid.
 */
public class FragmentUpfrontStickerAdapter extends RecyclerView.Adapter<FragmentUpfrontStickerAdapter.StickerViewHolder> {
    private final Context context;
    private final List<GridItemsCopy> stickers;
    private final OnGiftSelectedTwo listener;

    public FragmentUpfrontStickerAdapter(Context context, List<GridItemsCopy> stickers, OnGiftSelectedTwo listener) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        // The cell shows the GoLiveGiftsItem held in the wrapper's item field, and the tap passes
        // on that same object.
        GoLiveGiftsItem sticker = stickers.get(position).item;
        // Glide loads the thumb into the reused ImageView, replacing whatever sticker the holder
        // showed before.
        Glide.with(context).load(sticker.thumb).into(holder.image);
        // A null or zero price hides the label. For example, coins 0 shows no price and coins 25
        // shows "25". Both branches set visibility because holders are reused between free and
        // paid stickers.
        if (sticker.coins != null && sticker.coins > 0) {
            holder.coins.setVisibility(View.VISIBLE);
            holder.coins.setText(String.valueOf(sticker.coins));
        } else {
            holder.coins.setVisibility(View.GONE);
        }
        // Each bind sets a new listener that captures this position's sticker, so a recycled cell
        // never reports its previous sticker.
        holder.itemView.setOnClickListener(v -> listener.onGiftSelected(sticker));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView coins;

        StickerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_sticker);
            coins = view.findViewById(R.id.tv_sticker_coins);
        }
    }
}
