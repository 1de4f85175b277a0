package net.lantavel.fragments.offers;

import androidx.fragment.app.Fragment;

import net.lantavel.fragments.common.BaseContainerFragment;

/**
 * The offers tab: the filtered offers list, with the offer details stacked over it.
 */
public class Offers extends BaseContainerFragment {

    @Override
    protected Fragment createRootFragment() {
        // The bottom of this tab's stack.
        return new AllOffersFragment();
    }
}
