/*
 * Single no-argument callback that signals some work has finished.
 */
package com.belbera.interfaces;

public interface CallBackInterface {
    void onComplete();
}
