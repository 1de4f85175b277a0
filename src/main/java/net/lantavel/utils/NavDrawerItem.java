package net.lantavel.utils;

/**
 * One entry of the navigation drawer: its title, the action it runs and its icon.
 */
public class NavDrawerItem {

    private final String mTitle;
    private final String mAction;
    private final int mIcon;

    /**
     * All three are kept as given, null included, and never change afterwards.
     */
    public NavDrawerItem(String title, String action, int icon) {
        mTitle = title;
        mAction = action;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAction() {
        return mAction;
    }

    public int getIcon() {
        return mIcon;
    }
}
