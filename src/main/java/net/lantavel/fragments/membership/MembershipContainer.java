package net.lantavel.fragments.membership;

import androidx.fragment.app.Fragment;

import net.lantavel.fragments.common.BaseContainerFragment;

/**
 * The membership tab: the member's card and balance, with the screens opened from it stacked
 * over it.
 */
public class MembershipContainer extends BaseContainerFragment {

    @Override
    protected Fragment createRootFragment() {
        // Used only when the child manager is empty. After a recreation the restored membership
        // screen is kept.
        return new MembershipFragment();
    }
}
