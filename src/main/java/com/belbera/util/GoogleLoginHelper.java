package com.belbera.util;

/**
 * Declares no members; the class holds no state.
 */
public class GoogleLoginHelper {
}
