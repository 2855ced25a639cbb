/* Stand-in for Paytm's com.paytm.pgsdk.PaytmOrder (the payment SDK is served by no registry here). */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of one payment request (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...).
 */
public class PaytmOrder {

    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
