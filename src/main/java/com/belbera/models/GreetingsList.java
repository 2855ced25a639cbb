/*
 * Wrapper of one page of greetings with its paging block; each item holds text fields only.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of the paged greetings lists.
 */
public class GreetingsList {
    public int status_code;
    public Data data;

    public static class Data {
        public List<GreetingItem> list;
        public PaginateData paginate_data;
    }

    /**
     * One requested greeting.
     */
    public static class GreetingItem {
        public String _id;
        public String name;
        public String message;
        public String status;
        /**
         * The price is held as text.
         */
        public String coins;
        public String created_at;
    }
}
