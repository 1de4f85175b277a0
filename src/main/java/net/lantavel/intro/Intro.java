package net.lantavel.intro;

import net.lantavel.R;

/**
 * The help overlays: one for each tab of the main screen, the filter, sign-in and registration,
 * each with its title and text.
 */
public enum Intro {
    /**
     * name() is the key both in the intro preferences and in the dialog arguments. Renaming a
     * constant makes its intro show again and breaks a dialog restored under the old name.
     */
    NEAR_YOU_INTRO(R.string.intro_near_you_title, R.string.intro_near_you_text),
    MEMBERSHIP_INTRO(R.string.intro_membership_title, R.string.intro_membership_text),
    OFFERS_INTRO(R.string.intro_offers_title, R.string.intro_offers_text),
    SCANNER_INTRO(R.string.intro_scanner_title, R.string.intro_scanner_text),
    FILTER_INTRO(R.string.intro_filter_title, R.string.intro_filter_text),
    LOGIN_INTRO(R.string.intro_login_title, R.string.intro_login_text),
    REGISTER_INTRO(R.string.intro_register_title, R.string.intro_register_text);

    private final int mTitleRes;
    private final int mTextRes;

    Intro(int titleRes, int textRes) {
        mTitleRes = titleRes;
        mTextRes = textRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public int getTextRes() {
        return mTextRes;
    }
}
