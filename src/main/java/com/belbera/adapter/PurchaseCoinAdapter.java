/*
 * Lists coin packages and sends taps to a ClickItemPosition owner. Each row shows the package's
 * coin count through a string format and its price as given. The listener receives the whole
 * package list so it can look up the tapped item itself. The list is used as passed, not copied,
 * and must be non-null.
 */
package com.belbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbera.R;
import com.belbera.interfaces.ClickItemPosition;
import com.belbera.models.coinpackages.InAppProductItem;
import com.belbera.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Coin packages with their coins and price. A tap reports onItemClick2(0, position, list), 0
 * meaning buy.
 */
public class PurchaseCoinAdapter extends RecyclerView.Adapter<PurchaseCoinAdapter.PackageViewHolder> {

    public Context context;
    public ArrayList<InAppProductItem> packages;
    public ClickItemPosition clickListener;

    public PurchaseCoinAdapter(Context context, ArrayList<InAppProductItem> packages, ClickItemPosition clickListener) {
        this.context = context;
        this.packages = packages;
        this.clickListener = clickListener;
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_coin, parent, false));
    }

    @Override
    public void onBindViewHolder(final PackageViewHolder holder, int position) {
        // The coin count is turned into text and placed into the str_profile_coins_count format.
        ViewUtils.setText(holder.coins, context.getString(R.string.str_profile_coins_count, "" + packages.get(position).coins));
        ViewUtils.setText(holder.price, packages.get(position).price);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder when the tap happens, not captured at bind
                // time, so it matches the row's current place in the list.
                clickListener.onItemClick2(0, holder.getAdapterPosition(), packages);
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public static class PackageViewHolder extends RecyclerView.ViewHolder {
        public TextView coins, price;

        public PackageViewHolder(View itemView) {
            super(itemView);
            coins = itemView.findViewById(R.id.tv_pkg_coins);
            price = itemView.findViewById(R.id.tv_pkg_price);
        }
    }
}
