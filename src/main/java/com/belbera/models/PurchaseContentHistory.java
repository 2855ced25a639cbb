package com.belbera.models;

/**
 * Response of the spendings history (getPurchaseHistory).
 */
public class PurchaseContentHistory {
}
