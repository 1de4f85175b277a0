/*
 * Hosts an in-app WebView that POSTs a checkout body to a payment URL and watches the navigations
 * that follow. newInstance packs the URL, language and body into the fragment arguments.
 * onCreateView styles the step labels, then calls initWebView before post, because post uses the
 * WebView that initWebView sets up. The WebViewClient lets http and https pages load in place. It
 * turns a checkout backlink in the app scheme into a CheckoutComplete launch and hands any other
 * scheme to an external app; in both of those cases it calls close, which finishes the hosting
 * activity.
 */
package net.lantavel.fragments.payments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import net.lantavel.Activities.CheckoutComplete;
import net.lantavel.R;
import net.lantavel.fragments.common.BaseContainerFragment;
import net.lantavel.utils.BackButton;

public class PaymentFragment extends BaseContainerFragment {

    /**
     * Extra key under which the parsed checkout Uri is passed to CheckoutComplete.
     */
    public static final String URI_KEY = "uri_key";

    private static final String URL_KEY = "url_key";
    private static final String LANGUAGE_KEY = "language_key";
    private static final String BODY_KEY = "body_key";

    private WebView mWebView;

    /**
     * The values go into the arguments bundle rather than fields, so the getters below can read
     * them again after the fragment is recreated from its arguments.
     */
    public static PaymentFragment newInstance(final String url, final String language, final String body) {

        PaymentFragment fragment = new PaymentFragment();

        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putString(LANGUAGE_KEY, language);
        args.putString(BODY_KEY, body);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initializeBaseContainer();
        View view = inflater.inflate(R.layout.fragment_payment, null);

        BackButton backArrow = view.findViewById(R.id.buttonBack);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        TextView checkoutTextView = view.findViewById(R.id.checkoutText);
        TextView paymentTextView = view.findViewById(R.id.paymentText);
        TextView reviewTextView = view.findViewById(R.id.reviewText);

        Typeface boldFont = ResourcesCompat.getFont(getContext(), R.font.ropa_sans_pro_bold);

        // Step labels: checkout and payment are coloured as completed and review as not yet
        // completed, and all three use the bold font.
        checkoutTextView.setTextColor(this.getResources().getColor(R.color.spb_completed));
        paymentTextView.setTextColor(this.getResources().getColor(R.color.spb_completed));
        reviewTextView.setTextColor(this.getResources().getColor(R.color.spb_incompleted));

        checkoutTextView.setTypeface(boldFont);
        paymentTextView.setTypeface(boldFont);
        reviewTextView.setTypeface(boldFont);

        initWebView(view);

        // The request is sent as soon as the view exists, so each new view posts the body again.
        post();

        return view;
    }


    private void initWebView(final View view){

        mWebView = view.findViewById(R.id.browserWebView);
        final ProgressBar progressBar = view.findViewById(R.id.webViewProgress);

        // Access the web inside the in-app browser
        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Looked up on every navigation; both the rewrite and the final prefix test below
                // depend on it.
                String appScheme = PaymentFragment.this.getResources().getString(R.string.if_app_scheme);

                // Checkout backlinks may arrive wrapped in an http(s) prefix - strip it and restore the app scheme
                if (url.startsWith("http://" + appScheme + "//checkout")){
                    final String fixedUrl = url.substring(7);
                    url = new StringBuilder(fixedUrl).insert(appScheme.length(), ":").toString();
                } else if (url.startsWith("https://" + appScheme + "//checkout")){
                    final String fixedUrl = url.substring(8);
                    url = new StringBuilder(fixedUrl).insert(appScheme.length(), ":").toString();
                }

                // Check if the link is an "http" link. If it is, let the WebView load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // The default result (false) leaves the page to load inside this WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Otherwise, app scheme links complete the checkout and other schemes are handed to an external app.
                    if(url.startsWith(appScheme)) {
                        final Intent intent = new Intent(getContext(), CheckoutComplete.class);
                        intent.putExtra(URI_KEY, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // if custom scheme cannot be resolved
                            Toast.makeText(getContext(), getResources().getString(R.string.error_scheme), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Reached for app-scheme and external links alike, even when no app could open
                    // the link; returning true stops the WebView from loading the URL itself.
                    close();
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is only ever hidden here, so it shows until the first page finishes and
                // stays hidden for later pages.
                if (progressBar != null) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }
        };

        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());

        // Configure the WebView settings
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Overview mode together with a wide viewport fits wide pages to the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Returns "" only when there are no arguments; when arguments exist but hold no body entry,
     * Bundle.getString yields null.
     */
    private String getBody() {

        if (getArguments() != null) {
            return getArguments().getString(BODY_KEY);
        } else {
            return "";
        }
    }

    /**
     * Same pattern as getBody, for the target URL.
     */
    private String getUrl() {

        if (getArguments() != null) {
            return getArguments().getString(URL_KEY);
        } else {
            return "";
        }
    }

    /**
     * Builds a header map that holds X-Accept-Language only for a non-empty language; otherwise
     * the map is empty.
     */
    private Map<String, String> getHttpHeaders() {
        final Map<String, String> headers = new HashMap<>();

        final String language;

        if (getArguments() != null) {
            language = getArguments().getString(LANGUAGE_KEY);
        } else {
            language = "";
        }

        // If language extra is set, we should add it to the header
        if (!language.equals("")){
            headers.put("X-Accept-Language", language);
        }

        return headers;
    }

    private void post() {

        final String url = getUrl();
        final String body = getBody();
        // postUrl sends an HTTP POST of the body bytes, encoded with the platform default charset,
        // to the URL.
        mWebView.postUrl(url, body.getBytes());
    }

    /**
     * Pops the back stack, then removes this fragment through the support manager if entries
     * remain, committing even after state has been saved. It then always finishes the activity, so
     * the payment screen ends whichever branch runs.
     */
    private void close() {
        getActivity().getFragmentManager().popBackStack();
        if ((getActivity().getFragmentManager().getBackStackEntryCount() > 0)) {
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }

        getActivity().finish();
    }

    @Override
    public void onDestroy() {

        // Loading about:blank before teardown stops the page's scripts and network activity while
        // the view is discarded; destroy then releases the WebView's native resources.
        if(mWebView != null) {
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.freeMemory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }
}
