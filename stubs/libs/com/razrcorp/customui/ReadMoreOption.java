/* Stand-in for the maker's UI library class com.razrcorp.customui.ReadMoreOption (served by no registry). */
package com.razrcorp.customui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a long text cut short with a "read more" link; the link opens the whole text, which ends
 * in a "read less" link that cuts it short again.
 */
public class ReadMoreOption {

    private static final int TRIM_LENGTH = 100;

    public static class Builder {

        public Builder(Context context) {
        }

        public ReadMoreOption build() {
            return new ReadMoreOption();
        }
    }

    /**
     * Sets the text on the view, cut short with a "read more" link when longer than 100 characters.
     */
    public void addReadMoreTo(TextView textView, String text) {
        if (text == null || text.length() <= TRIM_LENGTH) {
            textView.setText(text);
            return;
        }
        showWithLink(textView, text, false);
    }

    private void showWithLink(final TextView textView, final String text, final boolean expanded) {
        SpannableStringBuilder shown = new SpannableStringBuilder(expanded ? text : text.substring(0, TRIM_LENGTH) + "...");
        String link = expanded ? " read less" : " read more";
        int start = shown.length();
        shown.append(link);
        shown.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWithLink(textView, text, !expanded);
            }
        }, start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(shown);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
