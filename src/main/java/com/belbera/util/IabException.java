package com.belbera.util;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an
 * associated IabResult (an error), available through {@link #getResult()}.
 */
public class IabException extends Exception {
    public IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * Builds the result from the response code and message, with no cause.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // The message is taken from the result, so getMessage() matches r.getMessage(); r must not
        // be null.
        super(r.getMessage(), cause);
        this.mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IAB Result (error) that this exception signals.
     */
    public IabResult getResult() {
        return mResult;
    }
}
