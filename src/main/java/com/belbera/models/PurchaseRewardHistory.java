package com.belbera.models;

/**
 * Response of the rewards history (getPurchaseRewardHistory).
 */
public class PurchaseRewardHistory {
}
