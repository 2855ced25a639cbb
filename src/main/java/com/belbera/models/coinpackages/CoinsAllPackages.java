/*
 * Pairs the response status code with data.list, the coin packages offered as InAppProductItem
 * objects.
 */
package com.belbera.models.coinpackages;

import java.util.List;

/**
 * Response of the coin package lists.
 */
public class CoinsAllPackages {
    public int status_code;
    public Data data;

    public static class Data {
        public List<InAppProductItem> list;
    }
}
