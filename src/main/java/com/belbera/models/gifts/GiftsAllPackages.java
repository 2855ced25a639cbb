/*
 * Holds the sticker list in data.list, the price in stickers_price, and the wallet balance left
 * after a sticker is sent in coins_after_txn, all beside the status code.
 */
package com.belbera.models.gifts;

import java.util.List;

/**
 * Response of the gift/sticker list and of sending a sticker.
 */
public class GiftsAllPackages {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public String stickers_price;
        public List<GiftsPackItem> list;
        public String coins_after_txn;
    }
}
