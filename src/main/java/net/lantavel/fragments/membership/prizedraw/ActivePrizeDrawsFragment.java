package net.lantavel.fragments.membership.prizedraw;

/**
 * The prize draws the member has entered that are still to be drawn.
 */
public class ActivePrizeDrawsFragment extends PrizeDrawsFragment {

    @Override
    public boolean activePrizeDraws() {
        // This flag is all that sets this list apart from PastPrizeDrawsFragment.
        return true;
    }
}
