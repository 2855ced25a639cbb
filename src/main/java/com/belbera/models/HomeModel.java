/*
 * Wrapper of one page of home sections with its paging block.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of the paged home feed; each section is a BucketInnerContent.
 */
public class HomeModel {
    public int status_code;
    public Data data;

    public static class Data {
        public List<BucketInnerContent> list;
        public PaginateData paginate_data;
    }
}
