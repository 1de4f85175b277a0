package net.lantavel.utils.tasks;

import android.os.AsyncTask;
import android.webkit.WebView;

/**
 * Wraps an HTML fragment in a page with the given text colour and a transparent background, and
 * loads it into the WebView. Execute with (html, textColorHex); a null html gives an empty page.
 */
public class HtmlDescriptionRenderTask extends AsyncTask<String, Void, String> {
    private WebView mWebView;

    public HtmlDescriptionRenderTask(WebView webView) {
        mWebView = webView;
    }

    @Override
    protected String doInBackground(String... params) {
        String html = params[0] != null ? params[0] : "";
        // Inserted as-is into the CSS, so it must be a CSS colour such as "#333333". Execute with
        // both parameters.
        String textColor = params[1];
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{color:" + textColor + ";background-color:transparent;margin:0;}"
                + "a{color:" + textColor + ";}</style></head><body>" + html + "</body></html>";
    }

    @Override
    protected void onPostExecute(String page) {
        // Runs on the UI thread, as the WebView requires.
        mWebView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }
}
