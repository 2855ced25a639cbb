/*
 * Wraps the wallet balance; data.coins holds it as text, not a number.
 */
package com.belbera.models.coinpackages;

/**
 * Response holding the wallet balance.
 */
public class Coins {
    public int status_code;
    public Data data;

    public static class Data {
        public String coins;
    }
}
