/*
 * Shows one pager page of stickers as a grid. The fragment keeps the stickers, a Context and the
 * listener it was built with. onCreateView wraps the array as a list for
 * FragmentUpfrontStickerAdapter and passes the listener on.
 */
package com.belbera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbera.adapter.FragmentUpfrontStickerAdapter;
import com.belbera.interfaces.OnGiftSelectedTwo;
import com.belbera.models.GridItemsCopy;

import java.util.Arrays;

/**
 * One page of the sticker pager: its stickers in a four-column grid. Tapping a sticker hands it
 * to the listener.
 */
public class FragmentStickers extends Fragment {
    /**
     * Stickers per row: ten stickers fill two rows and two cells of a third.
     */
    private static final int COLUMNS = 4;

    private final GridItemsCopy[] stickers;
    private final Context context;
    private final OnGiftSelectedTwo listener;

    public FragmentStickers(GridItemsCopy[] stickers, Context context, OnGiftSelectedTwo listener) {
        this.stickers = stickers;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid is the whole view of the fragment. It is built in code with the constructor's
        // context instead of being inflated from a layout.
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        // Arrays.asList gives a fixed-size list backed by the stickers array itself.
        grid.setAdapter(new FragmentUpfrontStickerAdapter(context, Arrays.asList(stickers), listener));
        return grid;
    }
}
