/*
 * Shows a scan result in a full-screen dialog made of an optional web page, an optional HTML
 * information block rendered by a background task, and an optional "see more" link that opens an
 * in-app browser. The constructor builds everything through initView, whose show and dismiss
 * listeners report back to the owning ScannerFragment so it knows when a result is on screen and
 * can resume scanning afterwards. In non-full mode the two web view heights are split only after a
 * layout pass has measured the surrounding views. The main web view is loaded with a blank page on
 * close and on stop so that media playback ends.
 */
package net.lantavel.fragments.scanner;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import net.lantavel.Activities.BrowserActivity;
import net.lantavel.R;
import net.lantavel.utils.tasks.HtmlDescriptionRenderTask;

public class ScannerWithWebView extends Dialog {
    /**
     * Close button; the layout listener waits for it to be measured, and the fullscreen video
     * client hides it while a video covers the dialog.
     */
    public ImageButton dialogNO;


    public ScannerWithWebView(Context context, String url, String informationText, String seeMoreLink, boolean isFullMode, ScannerFragment scannerFragment) {
        super(context);
        initView(context, url, informationText, seeMoreLink, isFullMode, scannerFragment);
    }

    /**
     * Builds the dialog in place; setContentView must run before any findViewById call, and
     * dialogNO is only assigned near the end, which works because the layout listener that reads
     * it fires later, during layout.
     */
    private void initView(Context context, String url, final String informationText, final String seeMoreLink, boolean isFullMode, final ScannerFragment scannerFragment) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_view);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss the fragment is told no result is shown any more, then either
                // restarts the camera or resets scanning, depending on its own shouldStartScanner
                // check.
                scannerFragment.reScan();
                scannerFragment.setIsScanResultShown(false);
                if (scannerFragment.shouldStartScanner())
                    scannerFragment.startScanning();
                else
                    scannerFragment.reScan();
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The flag turns true only once the dialog is actually on screen, not when it is
                // constructed.
                scannerFragment.setIsScanResultShown(true);
            }
        });
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.scanner_webview_background)));
        // MATCH_PARENT on both axes makes the dialog window fill the screen instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final WebView webView = findViewById(R.id.webView);
        final WebView webViewInformation = findViewById(R.id.webViewInformation);
        final TextView seeMore = findViewById(R.id.see_more);
        // A null or empty url or text makes its web view INVISIBLE, so it keeps its space, while
        // the link row below uses GONE and collapses.
        webView.setVisibility(TextUtils.isEmpty(url) ? View.INVISIBLE : View.VISIBLE);
        webViewInformation.setVisibility(TextUtils.isEmpty(informationText) ? View.INVISIBLE : View.VISIBLE);
        webViewInformation.setBackgroundColor(Color.TRANSPARENT);
        seeMore.setVisibility(TextUtils.isEmpty(seeMoreLink) ? View.GONE : View.VISIBLE);
        // The click listener is attached whenever the link is non-null; an empty link still gets
        // one, but its view is GONE and so cannot be tapped.
        if(seeMoreLink != null) {
            seeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("net.lantavel.URL", seeMoreLink);
                    intent.putExtra("net.lantavel.ACCEPT_LANGUAGE", IClarityAppSettings.getInstance().getLanguageCulture());
                    context.startActivity(intent);
                }
            });
        }
        // The information HTML is rendered off the main thread into webViewInformation, which was
        // made transparent so the dialog background shows through.
        HtmlDescriptionRenderTask task = new HtmlDescriptionRenderTask(webViewInformation);
        task.execute(informationText, "#FFFFFF");
        webView.loadUrl(url);
        if (url != null) {
            if (isFullMode) {
                // Full mode skips the height split and lets the page web view take the whole
                // height.
                webView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                View container = findViewById(R.id.container);
                // Heights depend on the measured sizes of sibling views, which are zero before
                // layout, so this listener waits until both the close button and the link are
                // measured or not visible, removes itself so the split runs once, then sizes the
                // web views.
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isViewRendered(dialogNO) && isViewRendered(seeMore)) {
                            ViewTreeObserver observer = container.getViewTreeObserver();
                            observer.removeOnGlobalLayoutListener(this);
                            initWebViewsHeight(container, url, informationText);
                        }
                    }
                });
            }
            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are enabled for page content; pinch zoom is on but the
            // on-screen zoom buttons are hidden.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webView.setWebViewClient(new Browser());
            webView.setWebChromeClient(new FullscreenVideoClient());//Enable fullScreen video
        }

        dialogNO = findViewById(R.id.dialogNO);

        dialogNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first triggers the dismiss listener that resumes scanning; the web
                // view is then blanked and cleared so nothing keeps loading or playing.
                dismiss();

                if (webView != null) {
                    webView.clearHistory();
                    webView.clearCache(true);

                    webView.loadUrl("about:blank");

                    webView.freeMemory();
                    webView.removeAllViews();
                }

            }
        });
    }

    /**
     * Must be called after the parent container layout process is complete.
     *
     * @param container parent container view
     * @param url       if both url and infoText are set, webView gets two thirds of the free
     *                  height and informationWebView one third; if only url is set, webView
     *                  gets all of it
     * @param infoText  displayed text content
     */
    private void initWebViewsHeight(View container, String url, String infoText) {
        // Free height is the container minus the top bar and the see-more row; for example 1200 -
        // (150 + 90) = 960, giving 640 to the page and 320 to the information view.
        View seeMoreContainer = findViewById(R.id.see_more_container);
        View topBarContainer = findViewById(R.id.top_bar_container);
        WebView webView = findViewById(R.id.webView);
        WebView informationWebView = findViewById(R.id.webViewInformation);

        int totalHeight = container.getMeasuredHeight()
                - (topBarContainer.getMeasuredHeight()
                + seeMoreContainer.getMeasuredHeight());

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(infoText)) {
            // Integer division can drop a few pixels: 1000 / 3 = 333, so the views get 666 and 333
            // and one pixel is left unused. When url is empty neither branch runs and the layout
            // heights stay as inflated.
            int singleViewHeight = totalHeight / 3;
            setViewHeight(webView, singleViewHeight * 2);
            setViewHeight(informationWebView, singleViewHeight);
        } else if (!TextUtils.isEmpty(url)) {
            setViewHeight(webView, totalHeight);
            setViewHeight(informationWebView, 0);
        }
    }

    /**
     * Logs the measured heights of the container, bars and both web views under one tag, each line
     * prefixed with the given event label.
     */
    private void printHeights(String event) {
        View seeMoreContainer = findViewById(R.id.see_more_container);
        View topBarContainer = findViewById(R.id.top_bar_container);
        WebView webView = findViewById(R.id.webView);
        WebView informationWebView = findViewById(R.id.webViewInformation);

        View container = findViewById(R.id.container);
        Log.i("Testss", "<<" + event + ">> ContainerHeight:" + container.getMeasuredHeight());
        Log.i("Testss", "<<" + event + ">> TopBar:" + topBarContainer.getMeasuredHeight());
        Log.i("Testss", "<<" + event + ">> SeeMore:" + seeMoreContainer.getMeasuredHeight());

        Log.i("Testss", "<<" + event + ">> webView:" + webView.getMeasuredHeight());
        Log.i("Testss", "<<" + event + ">> webViewInformation:" + informationWebView.getMeasuredHeight());
    }

    /**
     * The views of interest in this dialog may have visibility set to false and width/height to 0.
     * Once rendered using a layout listener these values may be different, depending on if visibility
     * was set to true, of course.
     */
    private boolean isViewRendered(View view) {
        // A view counts as ready if it is not VISIBLE, so hidden or collapsed views never block
        // the split, or if it has a positive measured height.
        return (view.getVisibility() != View.VISIBLE) || (view.getMeasuredHeight() > 0);
    }

    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        // Reassigning the same params object is what makes the view request a new layout with the
        // changed height.
        view.setLayoutParams(params);
    }

    public class Browser extends WebViewClient {
        Browser() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is handled here and true is returned, so the WebView never loads a
            // URL on its own; ordinary URLs are reloaded into the same view. An intent: URL
            // instead opens this app's store listing, and if no activity can handle that, the
            // store's web page built from the intent URL's host and query is loaded in the web
            // view.
            if (Uri.parse(url).getScheme().equals("intent")) {
                try {
                    String link = Uri.parse("market://details?id=" + getContext().getPackageName())
                            .toString();

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(link));
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    view.loadUrl("https://play.google.com/store/apps/" +
                            Uri.parse(url).getHost() + "?" + Uri.parse(url).getQuery());
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the dialog blanks the web view so any playing video stops.
        stopVideo();
    }


    /**
     * Puts the page's fullscreen video view over the whole dialog window and hides the close
     * button; hiding removes that view, restores the saved system UI flags, tells the WebView
     * through its callback, and shows the close button again.
     */
    public class FullscreenVideoClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallBack;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (getContext().getResources() == null) {
                return null;
            }
            // Returns a blank 640 by 360 bitmap as the poster shown before a video starts, or null
            // when resources are unavailable.
            return Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            this.mOriginalOrientation = getContext().getResources().getConfiguration().orientation;
            this.mCustomViewCallBack.onCustomViewHidden();
            this.mCustomViewCallBack = null;
            dialogNO.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show request while a video view is already attached hides the current one
            // instead of stacking another on top.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current system UI flags are saved so onHideCustomView can restore them after
            // they are cleared to 0 below.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getContext().getResources().getConfiguration().orientation;
            this.mCustomViewCallBack = callback;

            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(0);
            dialogNO.setVisibility(View.INVISIBLE);
        }
    }

    //Stop local video playback
    private void stopVideo() {
        // Blanking the page and removing child views is what stops a page video when the dialog
        // stops.
        WebView webView = findViewById(R.id.webView);
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.removeAllViews();
    }

}
