/*
 * Wrapper of one page of private call requests with its paging block; each item holds text fields
 * only.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of the user's paged private video call requests.
 */
public class PrivateCallListModel {
    public int status_code;
    public Data data;

    public static class Data {
        public List<CallItem> list;
        public PaginateData paginate_data;
    }

    /**
     * One requested call.
     */
    public static class CallItem {
        public String _id;
        public String duration;
        public String coins;
        public String status;
        public String created_at;
    }
}
