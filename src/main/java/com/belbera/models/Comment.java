/*
 * Wrapper of a paged list response: status code, message, and data holding one page of comments
 * with its paging block.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of the paged comment and reply lists.
 */
public class Comment {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public List<CommentList> list;
        public PaginateData paginate_data;
    }
}
