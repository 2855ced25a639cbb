/*
 * Wrapper of the menu buckets list; it has no paging block.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of the menu bucket list (getMenuBucketList).
 */
public class MenuBucket2 {
    public int status_code;
    public Data data;

    public static class Data {
        public List<BucketDetails> list;
    }
}
