/* Stand-in for Paytm's com.paytm.pgsdk.PaytmPGService (the payment SDK is served by no registry here). */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A billing stand-in: no money moves, and every transaction is answered as unpaid (a failure
 * RESPCODE) unless a test has called setPaid(true). The answer reaches the callback on the main
 * thread, as a payment screen's result would.
 */
public class PaytmPGService {

    /**
     * The response code the app reads as a successful payment.
     */
    private static final String RESPCODE_PAID = "01";
    /**
     * The response code of an unpaid transaction (any code other than "01" is a failure).
     */
    private static final String RESPCODE_UNPAID = "227";

    private static PaytmPGService service;
    private static boolean paid;

    private PaytmOrder order;

    public static synchronized PaytmPGService a() {
        if (service == null)
            service = new PaytmPGService();
        return service;
    }

    /**
     * For tests only: whether the following transactions are answered as paid.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Sets the order the next transaction is for; the second argument is not used here.
     */
    public synchronized void a(PaytmOrder order, Object unused) {
        this.order = order;
    }

    /**
     * Runs the transaction for the order set before and reports its response to the callback.
     * The two flags are display options this stand-in has no use for.
     */
    public synchronized void a(Context context, boolean option1, boolean option2,
                               PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
        response.putString("CURRENCY", "INR");
        if (paid) {
            response.putString("TXNID", "TXN" + System.currentTimeMillis());
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPCODE", RESPCODE_PAID);
            response.putString("RESPMSG", "Txn Success");
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPCODE", RESPCODE_UNPAID);
            response.putString("RESPMSG", "Payment not completed");
        }
        // Only the response callback is ever called, at once and with no payment screen; Paytm's
        // SDK shows its page and can instead report cancel, network or page-loading errors.
        new Handler(Looper.getMainLooper()).post(() -> callback.a(response));
    }
}
