/* Stand-in for Paytm's com.paytm.pgsdk.PaytmPaymentTransactionCallback (the payment SDK is served by no registry here). */
package com.paytm.pgsdk;

import android.os.Bundle;

/**
 * The outcomes of a payment the app is told about.
 */
public interface PaytmPaymentTransactionCallback {

    /**
     * Transaction response: RESPCODE, RESPMSG, STATUS, ORDERID, TXNID, TXNAMOUNT, CURRENCY.
     */
    void a(Bundle inResponse);

    /**
     * UI error.
     */
    void b(String inErrorMessage);

    /**
     * Network not available.
     */
    void a();

    /**
     * Client authentication failed.
     */
    void a(String inErrorMessage);

    /**
     * Error loading the payment page.
     */
    void a(int errorCode, String inErrorMessage, String inFailingUrl);

    /**
     * Back pressed, transaction cancelled.
     */
    void b();

    /**
     * Transaction failed.
     */
    void a(String inErrorMessage, Bundle inResponse);
}
