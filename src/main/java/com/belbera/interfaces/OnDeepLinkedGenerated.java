/*
 * Callback taking a boxed Boolean, so the value passed may be null.
 */
package com.belbera.interfaces;

public interface OnDeepLinkedGenerated {
    void onLinkGenerated(Boolean valueid);
}
