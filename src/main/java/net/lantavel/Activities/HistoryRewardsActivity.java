/*
 * Fills in the RewardsTabsActivity template for history with a title, two tab titles and two
 * fragment classes. Both arrays list their entries in the same order, points history first, then
 * past prize draws.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.lantavel.R;
import net.lantavel.fragments.membership.MembershipPointsHistoryFragment;
import net.lantavel.fragments.membership.prizedraw.PastPrizeDrawsFragment;

/**
 * The member's points history and past prize draws, as two tabs.
 */
public class HistoryRewardsActivity extends RewardsTabsActivity {

    /**
     * A plain explicit intent for this screen, with no extras.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, HistoryRewardsActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.history_rewards_title;
    }

    @Override
    protected int[] getTabTitles() {
        return new int[]{R.string.tab_points_history, R.string.tab_prize_draws};
    }

    /**
     * Java can't create a generic Class array, so a raw one is returned and the unchecked
     * conversion is suppressed.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Fragment>[] getTabFragments() {
        return new Class[]{MembershipPointsHistoryFragment.class, PastPrizeDrawsFragment.class};
    }
}
