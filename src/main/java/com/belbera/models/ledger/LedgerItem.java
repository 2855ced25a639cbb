/*
 * Keeps the coin amount, the balance after it and the creation time all as strings, not numbers or
 * dates.
 */
package com.belbera.models.ledger;

/**
 * One wallet transaction of the ledger.
 */
public class LedgerItem {
    public String _id;
    public String name;
    public String coins;
    public String txn_type;
    public String remaining_coins;
    public String created_at;
}
