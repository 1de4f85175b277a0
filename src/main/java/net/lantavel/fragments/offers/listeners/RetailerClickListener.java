/*
 * Starts the retailer stores screen for the retailer given at construction, passing that
 * retailer's id and name.
 */
package net.lantavel.fragments.offers.listeners;

import android.content.Context;
import android.view.View;

import net.lantavel.Activities.RetailerStoresActivity;
import net.lantavel.iClarityApi.Retailer;

/**
 * Opens the list of the retailer's stores.
 */
public class RetailerClickListener implements View.OnClickListener {

    private final Context mContext;
    private final Retailer mRetailer;

    public RetailerClickListener(Context context, Retailer retailer) {
        mContext = context;
        mRetailer = retailer;
    }

    @Override
    public void onClick(View v) {
        // The context must be able to start an activity; the id and name are read at click time.
        mContext.startActivity(RetailerStoresActivity.getIntent(mContext, mRetailer.getId(), mRetailer.getName()));
    }
}
