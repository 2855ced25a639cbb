/*
 * Shows a URL in a full-screen dialog. onCreate inflates the layout and hides the progress view
 * once the WebView reports a finished page. It then loads the stored URL, and the close text
 * dismisses the dialog.
 */
package com.belbera.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbera.R;

/**
 * Full-screen dialog that shows a web page; links open inside it.
 */
public class WebViewDialog extends Dialog {

    private final String url;

    public WebViewDialog(Context context, String url) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web_view);
        final View progress = findViewById(R.id.pb_web);
        WebView webView = findViewById(R.id.wv_dialog);
        // The client is set before loadUrl so the first page's finish reaches it; later pages call
        // onPageFinished again, which leaves the progress view gone.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
        findViewById(R.id.tv_web_close).setOnClickListener(v -> dismiss());
    }
}
