/*
 * A purchase record. The price and the balance after it are held as strings.
 */
package com.belbera.models;

import java.util.List;

/**
 * A bought content item, with the wallet balance left after it.
 */
public class ContentPurchase {
    public String _id;
    public String coins;
    public String coins_after_txn;

    /**
     * Response of makeContentPurchase.
     */
    public static class PurchaseResponse {
        /**
         * Failure details come in error and error_messages beside the status code.
         */
        public int status_code;
        public boolean error;
        public List<String> error_messages;
        public String message;
        public Data data;

        public static class Data {
            public ContentPurchase purchase;
        }
    }
}
