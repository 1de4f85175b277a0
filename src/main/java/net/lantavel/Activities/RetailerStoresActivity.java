/*
 * Shows one retailer's stores, given by the id and name that getIntent puts in the extras.
 * onCreate sets the layout and registers the see-more container before adding the list fragment.
 * It adds the fragment only on a fresh start, because after a recreation the fragment manager
 * brings back the existing one. The list reports back through the listener methods: its back
 * action ends the screen, and a store's detail goes through showSeeMore.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.lantavel.R;
import net.lantavel.fragments.retailer.RetailerStoresFragment;

/**
 * The stores of one retailer; a store's detail opens over the list, and Back or its close button
 * returns to it.
 */
public class RetailerStoresActivity extends PlaceDetailHostActivity implements RetailerStoresFragment.OnRetailStoresInteractionListener {
    /**
     * The extra keys are private, so callers build the intent with getIntent, which sets both
     * extras.
     */
    private static final String EXTRA_RETAILER_ID = "net.lantavel.EXTRA_RETAILER_ID";
    private static final String EXTRA_RETAILER_NAME = "net.lantavel.EXTRA_RETAILER_NAME";

    public static Intent getIntent(Context context, long retailerId, String retailerName) {
        return new Intent(context, RetailerStoresActivity.class)
                .putExtra(EXTRA_RETAILER_ID, retailerId)
                .putExtra(EXTRA_RETAILER_NAME, retailerName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_stores);
        setSeeMoreContainer(R.id.retailer_see_more_container);

        // A missing id reads as 0 and a missing name as null.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.retailer_stores_container, RetailerStoresFragment.newInstance(
                            getIntent().getLongExtra(EXTRA_RETAILER_ID, 0), getIntent().getStringExtra(EXTRA_RETAILER_NAME)))
                    .commit();
        }
    }

    @Override
    public void onCustomBackPressed() {
        finish();
    }

    @Override
    public void onShowSeeMore(Fragment fragment) {
        showSeeMore(fragment);
    }
}
