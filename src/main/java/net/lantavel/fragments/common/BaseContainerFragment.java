package net.lantavel.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.lantavel.R;
import net.lantavel.observer.ToolbarChangeHandler;
import net.lantavel.viewpagerhelpers.FragmentDataReloader;

/**
 * A page that holds a root screen and stacks detail screens over it in its child fragment manager
 * (one per main tab). Each child is tagged with its class's simple name. While the page is the
 * one shown, its activity's toolbar offers help and filter only on the root screen.
 */
public class BaseContainerFragment extends Fragment implements FragmentDataReloader {

    private final FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Only the page shown updates the toolbar, so hidden pages cannot overwrite it. Help
            // and filter are both tied to being on the root screen.
            if (getUserVisibleHint() && getActivity() instanceof ToolbarChangeHandler) {
                boolean onRootScreen = getChildFragmentManager().getBackStackEntryCount() == 0;
                ((ToolbarChangeHandler) getActivity()).triggerToolbarUpdate(onRootScreen, onRootScreen);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is registered before inflating, on every view creation.
        initializeBaseContainer();
        return inflater.inflate(R.layout.fragment_base_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation the child fragment manager brings the root screen back itself.
        if (getChildFragmentManager().getFragments().isEmpty()) {
            Fragment root = createRootFragment();
            if (root != null) {
                // The root goes on no back stack, so a back stack count of zero means the root is
                // on top.
                addFragment(root, false, 0, 0);
            }
        }
    }

    /**
     * The screen this page starts with; a container that fills itself otherwise returns null.
     */
    protected Fragment createRootFragment() {
        return null;
    }

    /**
     * Starts following the child back stack, so the toolbar matches the screen on top.
     */
    protected void initializeBaseContainer() {
        // Removing first keeps a second onCreateView from registering the listener twice.
        getChildFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        getChildFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    /**
     * Puts the fragment on top of this page with the given animations (also used when it is popped
     * off again); the screen under it is hidden meanwhile.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The pop animations repeat the enter and exit ones.
        transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
        // The fragment added last to the container, or null when it is empty.
        Fragment top = getChildFragmentManager().findFragmentById(R.id.base_container);
        if (top != null) {
            // Hidden, not replaced, so the screen under it keeps its state and view for the way
            // back.
            transaction.hide(top);
        }
        // Two screens of the same class share a tag, and findFragmentByTag then returns only one
        // of them.
        String tag = fragment.getClass().getSimpleName();
        transaction.add(R.id.base_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Puts newFragment on top of this page in place of current, which is hidden meanwhile. The
     * back stack entry is named backStackName (see FragmentAssistant.containsFragmentInBackstack).
     */
    public void addFragment(Fragment current, Fragment newFragment, boolean addToBackStack, String backStackName) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // current may be null; then nothing is hidden.
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.base_container, newFragment, newFragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }

    /**
     * Passes the reload on to the screens of this page that can reload.
     */
    @Override
    public void reload() {
        // Hidden screens under the top one are reloaded too.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentDataReloader) {
                ((FragmentDataReloader) fragment).reload();
            }
        }
    }
}
