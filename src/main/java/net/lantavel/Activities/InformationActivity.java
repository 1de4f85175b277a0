/*
 * Base screen that shows a titled HTML text in a WebView, with subclasses supplying the text.
 * getIntent stores a title string resource and a code string resource. onCreate resolves both and
 * then calls the subclass's getInformation, which can read the code through getCode, toggle the
 * progress bar and pass the HTML to updateUI.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.lantavel.R;
import net.lantavel.utils.Utils;

public abstract class InformationActivity extends BaseActivity {
    private static final String TITLE = "TITLE";
    private static final String CODE = "CODE";

    private View mBackButton;
    private WebView mWebView;
    private TextView mTitle;
    private String mCode;
    private View mErrorMsg;
    private ProgressBar mProgress;

    /**
     * Both title and code are string resource ids, not text; onCreate turns them into strings with
     * getString.
     */
    public static Intent getIntent(Context context, Class<?> cls, int title, int code) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(TITLE, title);
        intent.putExtra(CODE, code);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        mBackButton = findViewById(R.id.buttonBack);
        mWebView = findViewById(R.id.webViewContent);
        mErrorMsg = findViewById(R.id.errorTextView);
        mTitle = findViewById(R.id.textViewTitle);
        mProgress = findViewById(R.id.progress);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                int title = extras.getInt(TITLE, 0);
                int code = extras.getInt(CODE, 0);
                // A title of 0, including a missing extra, leaves the title empty instead of
                // looking up a resource.
                mTitle.setText(title > 0 ? getString(title) : "");
                mCode = getString(code);
            }
        }
        // Called last, so subclasses can rely on the views and mCode being set.
        getInformation();
    }

    protected void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Null or empty text shows the error view instead of the page. Otherwise the HTML is sent
     * base64-encoded, so characters such as '#' or '%' in it are not read as URL syntax.
     */
    protected void updateUI(String information) {
        if (TextUtils.isEmpty(information)) {
            mWebView.setVisibility(View.GONE);
            mErrorMsg.setVisibility(View.VISIBLE);
        } else {
            String base64 = Base64.encodeToString(information.getBytes(), Base64.NO_PADDING);
            mWebView.loadData(base64,"text/html; charset=utf-8", "base64");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fields are nulled after this, so subclasses must not call updateUI or the progress
        // helpers once the activity is destroyed.
        clearWebView();
        Utils.clearOnClickListeners(mBackButton);
        mWebView  = null;
        mBackButton = null;
        mTitle = null;
        mCode = null;
        mErrorMsg = null;
        mProgress = null;
    }

    private void clearWebView(){
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public abstract void getInformation();

    protected void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    protected String getCode() {
        return mCode;
    }
}
