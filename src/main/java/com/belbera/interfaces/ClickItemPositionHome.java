/*
 * Click callback for SecondLevelAdapter rows, which pass 0 as fromCode and a Callback the receiver
 * can use to redraw a row.
 */
package com.belbera.interfaces;

import com.belbera.homepage.SecondLevelAdapter;
import com.belbera.models.sqlite.BucketContentsData;

public interface ClickItemPositionHome {
    void onItemClick(int fromCode, int mPosition, BucketContentsData data, SecondLevelAdapter.Callback callback);
}
