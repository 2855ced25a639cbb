/*
 * Callback with one no-argument method, onLoadMore, for requesting more items.
 */
package com.belbera.interfaces;

public interface PaginationAdapterCallback {

    void onLoadMore();
}
