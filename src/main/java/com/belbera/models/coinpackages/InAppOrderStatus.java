/*
 * Holds the capture result as an int flag inside data, next to the response status code.
 */
package com.belbera.models.coinpackages;

/**
 * Response of an order capture; valid_transaction 1 means the coins were credited.
 */
public class InAppOrderStatus {
    public int status_code;
    public Data data;

    public static class Data {
        public int valid_transaction;
    }
}
