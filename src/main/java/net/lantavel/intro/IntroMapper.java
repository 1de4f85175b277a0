package net.lantavel.intro;

/**
 * The help overlay of each tab of the main screen, in the tab order (near you, membership, offers,
 * scanner). Any other position has none (null).
 */
public class IntroMapper {

    public static Intro getViewPagerIntro(int tabPosition) {
        // The cases must follow the tab order. Reordering the tabs without changing this shows
        // another tab's help.
        switch (tabPosition) {
            case 0:
                return Intro.NEAR_YOU_INTRO;
            case 1:
                return Intro.MEMBERSHIP_INTRO;
            case 2:
                return Intro.OFFERS_INTRO;
            case 3:
                return Intro.SCANNER_INTRO;
            default:
                return null;
        }
    }
}
