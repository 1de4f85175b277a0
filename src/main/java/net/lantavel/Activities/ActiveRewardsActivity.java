/*
 * Fills in the RewardsTabsActivity template for active rewards with a title, two tab titles and
 * two fragment classes. Both arrays list their entries in the same order, rewards first, then
 * prize draws.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.lantavel.R;
import net.lantavel.fragments.membership.prizedraw.ActivePrizeDrawsFragment;
import net.lantavel.fragments.membership.rewards.ActiveRewardsFragment;

/**
 * The member's active rewards and active prize draws, as two tabs.
 */
public class ActiveRewardsActivity extends RewardsTabsActivity {

    /**
     * A plain explicit intent for this screen, with no extras.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ActiveRewardsActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.active_rewards_title;
    }

    @Override
    protected int[] getTabTitles() {
        return new int[]{R.string.tab_rewards, R.string.tab_prize_draws};
    }

    /**
     * Java can't create a generic Class array, so a raw one is returned and the unchecked
     * conversion is suppressed.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Fragment>[] getTabFragments() {
        return new Class[]{ActiveRewardsFragment.class, ActivePrizeDrawsFragment.class};
    }
}
