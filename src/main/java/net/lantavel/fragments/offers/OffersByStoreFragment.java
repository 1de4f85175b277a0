/*
 * Narrows the shared offers list to one store: the store reference given to newInstance goes into
 * each search, the sort key is fixed to Started and the offer type to 0, and the store name is
 * written above the list. Both values are read back from the fragment's arguments, so they survive
 * the fragment being recreated.
 */
package net.lantavel.fragments.offers;

import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberOfferSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lantavel.R;

/**
 * The offers list limited to one store (by its reference), newest first, with the store's name
 * above the list.
 */
public class OffersByStoreFragment extends OffersFragment {
    private static final String STORE_ID_KEY = "store_id_key";
    private static final String STORE_NAME_KEY = "store_name_key";

    public static OffersByStoreFragment newInstance(String storeId, String storeName) {
        OffersByStoreFragment fragment = new OffersByStoreFragment();
        Bundle args = new Bundle();
        args.putString(STORE_ID_KEY, storeId);
        args.putString(STORE_NAME_KEY, storeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout; this only fills in the store-name view and makes it
        // visible.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView storeName = view.findViewById(R.id.store_name);
        storeName.setText(getArguments().getString(STORE_NAME_KEY));
        storeName.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public OfferSortKey getOfferSortKey() {
        return OfferSortKey.Started;
    }

    @Override
    public byte getOfferTypeKey() {
        return 0;
    }

    @Override
    public void updateOffersSearchCriteria(LoyaltyMemberOfferSearch searchCriteria) {
        // Only the store reference is added here; unlike AllOffersFragment, no labels, targeting
        // or sort direction are set on the search.
        searchCriteria.setStoreReference(getArguments().getString(STORE_ID_KEY));
    }
}
