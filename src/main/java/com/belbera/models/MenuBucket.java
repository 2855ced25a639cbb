/*
 * Wrapper of one page of a bucket's contents with its paging block.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of a bucket's paged contents (getContentList).
 */
public class MenuBucket {
    public int status_code;
    public Data data;

    public static class Data {
        public List<BucketInnerContent> list;
        public PaginateData paginate_data;
    }
}
