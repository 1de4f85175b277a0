package net.lantavel.utils.flavor;

import android.app.Activity;

/**
 * The step a product flavour runs right after a successful registration. Returns true when it took
 * over what comes next; this build has no such step, so the caller opens the main screen.
 */
public class PostRegistration {

    /**
     * Always false here; the activity is not touched.
     */
    public static boolean executeFlavourAction(Activity activity) {
        return false;
    }
}
