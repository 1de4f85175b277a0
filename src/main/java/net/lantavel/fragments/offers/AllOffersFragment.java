package net.lantavel.fragments.offers;

import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberOfferSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;

import net.lantavel.Activities.MainActivity;
import net.lantavel.filter.FilterData;

/**
 * The offers list of the Offers tab. Sort key, offer type, labels and the suggested-offers switch
 * come from the filter the user saved in FilterManager.
 */
public class AllOffersFragment extends OffersFragment {

    /**
     * The host must be a MainActivity with a FilterManager, or this throws.
     */
    private FilterData getFilterData() {
        return ((MainActivity) getActivity()).getFilterManager().getFilterData();
    }

    @Override
    public OfferSortKey getOfferSortKey() {
        return getFilterData().getOfferSortKey();
    }

    @Override
    public byte getOfferTypeKey() {
        return getFilterData().getOfferTypeKey();
    }

    /**
     * Selected labels become the label filter, suggested offers keep the member's targeting, and
     * the sort is set on the search itself (newest first for Started, otherwise ascending).
     */
    @Override
    public void updateOffersSearchCriteria(LoyaltyMemberOfferSearch searchCriteria) {
        FilterData filterData = getFilterData();
        searchCriteria.setLabelIds(filterData.getSelectedLabelIds());
        // With suggested offers switched off, the member's targeting is ignored.
        searchCriteria.setIgnoreTarget(!filterData.getSuggestedOffers());

        OfferSortKey sortKey = filterData.getOfferSortKey();
        // With no saved sort key, the search's sort is left as it was.
        if (sortKey != null) {
            searchCriteria.setSortKey(sortKey.toString());
            // For example, Started sorts descending and any other key sorts ascending.
            searchCriteria.setSortDirection((sortKey == OfferSortKey.Started ? SortDirection.Desc : SortDirection.Asc).toString());
        }
    }
}
