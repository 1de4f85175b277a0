package net.lantavel.fragments.nearyou;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.lantavel.fragments.common.BaseContainerFragment;

/**
 * The "near you" tab: the map, with the screens opened from it stacked over it.
 */
public class NearYouContainer extends BaseContainerFragment {
    private static final String ARG_TAB_POSITION = "tab_position";

    /**
     * The tab position goes into the arguments, so it is still there when the fragment is
     * recreated.
     */
    public static NearYouContainer newInstance(int tabPosition) {
        NearYouContainer container = new NearYouContainer();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_POSITION, tabPosition);
        container.setArguments(args);
        return container;
    }

    @Override
    protected Fragment createRootFragment() {
        // The bottom of this tab's stack.
        return new NearYouFragment();
    }

    /**
     * Null until the map screen has been added.
     */
    public NearYouFragment getNearYouFragment() {
        // The map screen is looked up by its simple class name used as its tag.
        return (NearYouFragment) getChildFragmentManager().findFragmentByTag(NearYouFragment.class.getSimpleName());
    }
}
