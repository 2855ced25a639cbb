/*
 * Callback that hands over a chosen GoLiveGiftsItem to its receiver.
 */
package com.belbera.interfaces;

import com.belbera.models.sqlite.GoLiveGiftsItem;

public interface OnGiftSelectedTwo {
    void onGiftSelected(GoLiveGiftsItem goLiveGiftsItem);
}
