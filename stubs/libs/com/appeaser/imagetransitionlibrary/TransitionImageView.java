/* Stand-in for com.appeaser.imagetransitionlibrary.TransitionImageView (served by no registry here). */
package com.appeaser.imagetransitionlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view a shared-element transition starts from; it shows its picture as any ImageView.
 */
public class TransitionImageView extends AppCompatImageView {

    public TransitionImageView(Context context) {
        super(context);
    }

    public TransitionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
