package net.lantavel.fragments.offers.interfaces;

/**
 * Implemented by detail screens that show or hide their description view themselves once the
 * description text is known.
 */
public interface DescriptionLoader {
    /**
     * Called with the text once it is known. Whether an empty or null text hides the view is up to
     * the implementer.
     */
    void showDescription(String description);
}
