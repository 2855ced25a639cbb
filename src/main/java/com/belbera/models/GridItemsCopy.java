/*
 * Pairs a sticker with its index in the grid, so both can be passed along together.
 */
package com.belbera.models;

import com.belbera.models.sqlite.GoLiveGiftsItem;

/**
 * A sticker with its position in a sticker grid.
 */
public class GridItemsCopy {
    public int position;
    public GoLiveGiftsItem item;

    public GridItemsCopy(int position, GoLiveGiftsItem item) {
        this.position = position;
        this.item = item;
    }
}
