package net.lantavel.viewpagerhelpers;

/**
 * A screen that can fetch its data again, e.g. when its tab is tapped a second time.
 */
public interface FragmentDataReloader {
    /**
     * Fetches the screen's data again.
     */
    void reload();
}
