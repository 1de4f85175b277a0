package net.lantavel.fragments.offers.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.lantavel.iClarityApi.RewardStore;

/**
 * Starts navigation to the reward's store with the same maps link the map's navigate action uses.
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
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + mStore.getLatitude() + "," + mStore.getLongitude())));
    }
}
