/*
 * Static helpers for TextViews. The one method builds a SpannableString with an optional
 * ClickableSpan and puts it on the target.
 */
package com.belbera.interceptor;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Text helpers for TextViews.
 */
public class TextUtil {

    /**
     * Shows fullText in target with the first occurrence of clickablePart underlined in linkColor;
     * tapping that part runs onClick. Without that part the text is shown plain.
     */
    public static void setClickableSpan(String fullText, String clickablePart, TextView target,
                                        final Runnable onClick, @ColorRes int linkColor) {
        // The color is resolved once, outside the span, and the span's drawing reuses it.
        final int color = ContextCompat.getColor(target.getContext(), linkColor);
        SpannableString text = new SpannableString(fullText);
        // indexOf finds only the first match and gives -1 when there is none. For fullText "Read
        // the terms" and clickablePart "terms", start is 9 and the span covers 9 to 14.
        int start = fullText.indexOf(clickablePart);
        if (start >= 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClick.run();
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(color);
                    // Colour and underline apply only to the clickable part; the rest of the text
                    // keeps the view's own style.
                    paint.setUnderlineText(true);
                }
            }, start, start + clickablePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        target.setText(text);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpan. It is set even
        // when no span was added.
        target.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
