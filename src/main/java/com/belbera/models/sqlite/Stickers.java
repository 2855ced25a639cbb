/*
 * Keeps the bought sticker ids as a list; the constructor stores the given list reference itself.
 */
package com.belbera.models.sqlite;

import java.util.List;

/**
 * Row of the sticker ids the user bought.
 */
public class Stickers {
    public List<String> purchase_stickers;

    public Stickers(List<String> purchase_stickers) {
        this.purchase_stickers = purchase_stickers;
    }
}
