/*
 * Sets or clears the error on a form field, optionally focusing it.
 */
package com.belbera.utils;

import android.widget.EditText;

/**
 * Field error helpers for forms.
 */
public class TextViewUtils {

    /**
     * Shows message as the field's error, or clears the error when message is null. With
     * requestFocus the field with an error takes the focus.
     */
    public static void showError(EditText field, String message, boolean requestFocus) {
        field.setError(message);
        // A null message clears the error without moving the focus, even when requestFocus is
        // true.
        if (message != null && requestFocus) {
            field.requestFocus();
        }
    }
}
