/*
 * Receives the positive and negative button taps of a two-button dialog, along with that dialog.
 */
package com.belbera.interfaces;

import android.content.DialogInterface;

public interface DialogTwoButtonInterFace {

    void onPositiveClick(DialogInterface dialog);

    void onNegativeClick(DialogInterface dialog);
}
