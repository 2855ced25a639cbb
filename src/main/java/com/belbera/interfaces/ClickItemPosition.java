/*
 * Click callback carrying a source code, a position and an untyped data object.
 */
package com.belbera.interfaces;

public interface ClickItemPosition {
    void onItemClick2(int fromCode, int mPosition, Object data);
}
