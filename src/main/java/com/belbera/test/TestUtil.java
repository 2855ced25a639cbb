/*
 * Holds a static execute hook whose shown body never runs the given Runnable.
 */
package com.belbera.test;

public class TestUtil {

    public static void execute(Runnable runnable) {
    }
}
