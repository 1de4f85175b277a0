package net.lantavel.fragments.membership.prizedraw;

/**
 * The prize draws the member entered that have already been drawn.
 */
public class PastPrizeDrawsFragment extends PrizeDrawsFragment {

    @Override
    public boolean activePrizeDraws() {
        // This flag is all that sets this list apart from ActivePrizeDrawsFragment.
        return false;
    }
}
