/*
 * Reports whether a purchase succeeded, along with the user's coin count.
 */
package com.belbera.interfaces;

public interface ContentPurchaseResponse {
    void onPurchaseResult(boolean isSuccess, int userCoins);
}
