package net.lantavel.fragments.offers.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.lantavel.iClarityApi.OfferStore;

/**
 * Opens navigation to the offer's store with the same maps link the map screen uses. Attached only
 * to stores that have a location.
 */
public class StoreClickListener implements View.OnClickListener {
    private final Context mContext;
    private final OfferStore mStore;

    public StoreClickListener(Context context, OfferStore store) {
        mContext = context;
        mStore = store;
    }

    @Override
    public void onClick(View view) {
        // getLocation() must not be null, or the click throws.
        startNavigation(mContext, mStore.getLocation().getLatitude(), mStore.getLocation().getLongitude());
    }

    /**
     * Opens the maps app's directions to the given point.
     */
    static void startNavigation(Context context, double latitude, double longitude) {
        // The coordinates are joined with Java's double text, e.g. 51.5 and -0.12 give
        // "daddr=51.5,-0.12". If nothing can handle the link, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
                + latitude + "," + longitude)));
    }
}
