package net.lantavel.fragments.membership;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.lantavel.fragments.common.BaseContainerFragment;

/**
 * Tab container of the rewards and history screens: holds the list given to newInstance and
 * stacks the detail screens its rows open.
 */
public class RewardsTabContainer extends BaseContainerFragment {

    private static final String EXTRA_ROOT_FRAGMENT = "RootFragment";

    public static RewardsTabContainer newInstance(Class<? extends Fragment> rootFragment) {
        RewardsTabContainer container = new RewardsTabContainer();
        Bundle args = new Bundle();
        // The class is stored by name. FragmentFactory creates it, so it must be a Fragment with a
        // public no-argument constructor.
        args.putString(EXTRA_ROOT_FRAGMENT, rootFragment.getName());
        container.setArguments(args);
        return container;
    }

    @Override
    protected Fragment createRootFragment() {
        // Called only when this page has no child yet; the factory creates the stored class by
        // name.
        return getChildFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), getArguments().getString(EXTRA_ROOT_FRAGMENT));
    }
}
