package net.lantavel.utils.helper;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import net.lantavel.viewpagerhelpers.FragmentDataReloader;

/**
 * Helpers for pages that stack detail screens in their child fragment manager (the tab
 * containers) and for finding the page the user is looking at.
 */
public class FragmentAssistant {

    public static boolean hasChildFragments(Fragment fragment) {
        // isAdded comes first because getChildFragmentManager throws on a fragment that is not
        // attached.
        return fragment != null && fragment.isAdded()
                && fragment.getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Pops every detail screen the fragment stacked, back to its root page.
     */
    public static void popChildFragments(Fragment fragment) {
        if (!hasChildFragments(fragment)) {
            return;
        }
        FragmentManager childManager = fragment.getChildFragmentManager();
        // Popping inclusively to the first entry empties the stack in one call. The pop is queued,
        // not done at once, so the back stack count stays the same until the manager runs it.
        childManager.popBackStack(childManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Reloads a FragmentDataReloader; a tab container is one and passes it on to the page it
     * holds. Anything else, including null, is left alone.
     */
    public static void reloadFragmentData(Fragment fragment) {
        if (fragment instanceof FragmentDataReloader) {
            ((FragmentDataReloader) fragment).reload();
        }
    }

    /**
     * Pops the detail screens of every page shown in the manager, so a page that is left comes
     * back at its root.
     */
    public static void popVisibleFragmentChildren(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Only pages shown now are popped; hidden ones keep their detail screens.
            if (fragment.isVisible()) {
                popChildFragments(fragment);
            }
        }
    }

    /**
     * Pops the top detail screen of the page the user is looking at. Returns false when that page
     * has none, so the caller can handle the back press itself.
     */
    public static boolean popVisibleFragmentTopChild(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Only the first page that matches is popped, and only one level.
            if (isShownToUser(fragment) && hasChildFragments(fragment)) {
                fragment.getChildFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    public static boolean isFragmentVisible(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    public static boolean containsFragmentInBackstack(FragmentManager fragmentManager, String tag) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            // tag must not be null. Entries added without a name have a null name and never match.
            if (tag.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * False once the activity has saved its state or is finishing, when a fragment transaction
     * would throw or be lost.
     */
    public static boolean allowFragmentTransactions(Context context) {
        // An application or other non-FragmentActivity context always gives false.
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        FragmentActivity activity = (FragmentActivity) context;
        return !activity.isFinishing() && !activity.getSupportFragmentManager().isStateSaved();
    }

    /**
     * A pager page the user is not on has a false user-visible hint (or is not resumed, for
     * pagers that resume only the current page).
     */
    private static boolean isShownToUser(Fragment fragment) {
        // All three must hold; a page that is only visible or only resumed does not count.
        return fragment.isVisible() && fragment.isResumed() && fragment.getUserVisibleHint();
    }
}
