package net.lantavel.fragments.common;

import android.view.View;
import android.webkit.WebView;

import net.lantavel.fragments.offers.interfaces.DescriptionLoader;
import net.lantavel.utils.tasks.HtmlDescriptionRenderTask;

/**
 * Base of the detail screens that show an HTML description in a WebView.
 */
public abstract class BaseSeeMore extends BaseFragment {

    protected abstract WebView getDescriptionView();

    /**
     * Renders the description in the given text colour. An empty (or missing) description hides
     * the view; a screen that is a DescriptionLoader decides about the view itself, in
     * showDescription.
     */
    protected void loadDescription(String description, int textColor) {
        String text = description == null ? "" : description;
        WebView descriptionView = getDescriptionView();

        // A DescriptionLoader gets the text even when it is empty.
        if (this instanceof DescriptionLoader) {
            ((DescriptionLoader) this).showDescription(text);
        } else {
            descriptionView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }

        if (!text.isEmpty()) {
            // The alpha byte is dropped: a textColor of 0xFF336699 becomes "#336699".
            new HtmlDescriptionRenderTask(descriptionView).execute(text, String.format("#%06X", 0xFFFFFF & textColor));
        }
    }
}
