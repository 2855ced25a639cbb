/* Stand-in for the maker's UI library class com.razrcorp.customui.CustomFontTextView (served by no registry). */
package com.razrcorp.customui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose font comes from the layout (android:fontFamily / app:fontFamily, which
 * AppCompatTextView applies).
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
