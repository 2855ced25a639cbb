/*
 * Null-guarded helpers that put text into a TextView; setBalanceText goes through setText, so both
 * skip a null view.
 */
package com.belbera.utils;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Null-safe text setters for views.
 */
public class ViewUtils {

    /**
     * A null view is skipped; null text shows as empty.
     */
    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * Shows a wallet balance; a missing one shows as "0".
     */
    public static void setBalanceText(TextView view, String balance) {
        // TextUtils.isEmpty is true for null and for a zero-length string, so either shows "0".
        setText(view, TextUtils.isEmpty(balance) ? "0" : balance);
    }
}
