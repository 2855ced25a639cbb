/*
 * Keeps every bought content id in one text value; the setter overwrites it whole, never
 * appending.
 */
package com.belbera.models.sqlite;

/**
 * Row of the bought content ids, kept as JSON text.
 */
public class Purchases {
    public String purchase_content_ids;

    public void setPurchase_content_ids(String purchase_content_ids) {
        this.purchase_content_ids = purchase_content_ids;
    }
}
