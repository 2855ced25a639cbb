/*
 * Response of a greeting request, carrying the wallet balance after it as text.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of a greeting request.
 */
public class RequestGreeting {
    public int status_code;
    public boolean error;
    public List<String> error_messages;
    public String message;
    public Data data;

    public static class Data {
        public String coins_after_txn;
    }
}
