package net.lantavel.fragments.offers.listeners;

import android.content.Context;
import android.view.View;

import net.lantavel.iClarityApi.RewardStore;

/**
 * Starts navigation to the reward's store with the same maps link the map's navigate action uses.
 * Attached only to stores that have a latitude and a longitude.
 */
public class RewardStoreClickListener implements View.OnClickListener {

    private final Context mContext;
    private final RewardStore mStore;

    public RewardStoreClickListener(Context context, RewardStore store) {
        mContext = context;
        mStore = store;
    }

    @Override
    public void onClick(View v) {
        // A reward store gives its latitude and longitude directly, unlike an offer store, which
        // has a location object.
        StoreClickListener.startNavigation(mContext, mStore.getLatitude(), mStore.getLongitude());
    }
}
