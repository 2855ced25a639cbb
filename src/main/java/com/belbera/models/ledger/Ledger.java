/*
 * Holds one page of wallet transactions in data.list, with paginate_data describing the paging,
 * beside the response status code.
 */
package com.belbera.models.ledger;

import com.belbera.models.PaginateData;

import java.util.List;

/**
 * Response of the paged wallet ledger (getPassbook).
 */
public class Ledger {
    public int status_code;
    public Data data;

    public static class Data {
        public List<LedgerItem> list;
        public PaginateData paginate_data;
    }
}
