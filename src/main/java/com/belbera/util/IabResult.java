/*
 * Pairs a billing response code with its message; both are fixed at construction and read only
 * through getMessage.
 */
package com.belbera.util;

/**
 * The outcome of an in-app billing operation: the billing response code and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /**
     * The message with the response code, e.g. "Purchase failed (response: 6)".
     */
    public String getMessage() {
        return mMessage + " (response: " + mResponse + ")";
    }
}
