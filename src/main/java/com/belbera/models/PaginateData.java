/*
 * Paging block. A list stops asking for pages once current_page is at least last_page, as
 * FragmentLedgerHistory does.
 */
package com.belbera.models;

/**
 * Paging block that paged list responses carry beside their list.
 */
public class PaginateData {
    public int current_page;
    public int last_page;
    public int total;
}
