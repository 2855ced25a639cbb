/*
 * Holds the status, error flag, messages and data of a wardrobe response; data carries one page of
 * WardrobeList items with paginate_data, and purchase.coins_after_txn carries the balance left, as
 * text.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of the wardrobe item and order lists and of a wardrobe purchase.
 */
public class WardrobeResponse {
    public int status_code;
    public boolean error;
    public List<String> error_messages;
    public String message;
    public Data data;

    public static class Data {
        public List<WardrobeList> list;
        public PaginateData paginate_data;
        public Purchase purchase;
    }

    public static class Purchase {
        public String coins_after_txn;
    }
}
