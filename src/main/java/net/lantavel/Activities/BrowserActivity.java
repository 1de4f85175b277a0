/*
 * Opens the URL from the intent in a WebView with JavaScript and DOM storage on, and sends
 * Accept-Language only when a language extra is given. A progress bar shows until the first page
 * finishes loading. Back first steps through the WebView's own history and closes the screen only
 * after that.
 */
package net.lantavel.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import net.lantavel.R;

/**
 * An in-app browser: loads the given URL with the given language as Accept-Language and keeps the
 * links it follows inside.
 */
public class BrowserActivity extends BaseActivity {
    private static final String EXTRA_URL = "net.lantavel.URL";
    private static final String EXTRA_ACCEPT_LANGUAGE = "net.lantavel.ACCEPT_LANGUAGE";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        finishOnClick(R.id.buttonBack);

        final ProgressBar progress = findViewById(R.id.browserProgress);
        mWebView = findViewById(R.id.browserWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is only ever hidden here and never shown again, so later page loads show
                // no progress.
                progress.setVisibility(View.GONE);
            }
        });

        Map<String, String> headers = new HashMap<>();
        String language = getIntent().getStringExtra(EXTRA_ACCEPT_LANGUAGE);
        // A missing or empty language sends no header at all rather than an empty one.
        if (!TextUtils.isEmpty(language)) {
            headers.put("Accept-Language", language);
        }
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL), headers);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; only on its first page does Back close the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
