/*
 * Picks one of two modes from the intent. If the retailer extra is present, it shows that
 * retailer's stores with the retailer's name as the title. Otherwise it shows one place by its
 * point-of-interest id under the default map title. The matching PoiMapFragment is added once, and
 * the screen asks BaseActivity for a location manager.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.lantavel.R;
import net.lantavel.fragments.nearyou.PoiMapFragment;

/**
 * Map screen of one place (with the places around it) or of all stores of one retailer.
 */
public class MapActivity extends BaseActivity {
    private static final String EXTRA_POI_ID = "net.lantavel.EXTRA_POI_ID";
    private static final String EXTRA_RETAILER_ID = "net.lantavel.EXTRA_RETAILER_ID";
    private static final String EXTRA_RETAILER_NAME = "net.lantavel.EXTRA_RETAILER_NAME";

    public static Intent getIntent(Context context, long poiId) {
        return new Intent(context, MapActivity.class).putExtra(EXTRA_POI_ID, poiId);
    }

    public static Intent getIntentForRetailer(Context context, long retailerId, String retailerName) {
        return new Intent(context, MapActivity.class)
                .putExtra(EXTRA_RETAILER_ID, retailerId)
                .putExtra(EXTRA_RETAILER_NAME, retailerName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        finishOnClick(R.id.map_back);

        // The mode depends only on whether the retailer id extra is present, not on its value.
        boolean forRetailer = getIntent().hasExtra(EXTRA_RETAILER_ID);
        ((TextView) findViewById(R.id.map_title)).setText(forRetailer
                ? getIntent().getStringExtra(EXTRA_RETAILER_NAME) : getString(R.string.map_title));

        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it, and adding it again would put a second map in the container.
        if (savedInstanceState == null) {
            PoiMapFragment fragment = forRetailer
                    ? PoiMapFragment.newInstanceForRetailer(getIntent().getLongExtra(EXTRA_RETAILER_ID, 0))
                    : PoiMapFragment.newInstance(getIntent().getLongExtra(EXTRA_POI_ID, 0));
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, fragment).commit();
        }
    }

    /**
     * The map follows the location state (MapFragment reads the location manager).
     */
    @Override
    protected boolean shouldInitializeLocationManager() {
        // Returning true makes BaseActivity create the location manager right after
        // super.onCreate.
        return true;
    }
}
