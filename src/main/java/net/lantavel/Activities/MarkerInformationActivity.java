package net.lantavel.Activities;

import android.os.Bundle;

import net.lantavel.R;
import net.lantavel.fragments.places.BasePlaceSeeMoreFragment;
import net.lantavel.fragments.places.PoiPlaceSeeMoreFragment;

/**
 * The detail screen of a place whose marker was tapped on a map. The intent's FROM_MAP_KEY and
 * PLACE_ID_KEY become the fragment's arguments; with FROM_MAP_KEY its close button ends this screen.
 */
public class MarkerInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_information);

        // Only on a first creation. After a recreation the fragment manager brings the fragment
        // back itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(BasePlaceSeeMoreFragment.PLACE_ID_KEY, getIntent().getStringExtra(BasePlaceSeeMoreFragment.PLACE_ID_KEY));
            // When the intent has no such extra, the flag is false.
            args.putBoolean(PoiPlaceSeeMoreFragment.FROM_MAP_KEY, getIntent().getBooleanExtra(PoiPlaceSeeMoreFragment.FROM_MAP_KEY, false));
            PoiPlaceSeeMoreFragment fragment = new PoiPlaceSeeMoreFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.marker_information_container, fragment).commit();
        }
    }
}
