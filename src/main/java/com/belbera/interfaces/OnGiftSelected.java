/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.belbera.interfaces;

public interface OnGiftSelected {
}
