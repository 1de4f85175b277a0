/*
 * Hosts three place lists as swipeable tabs and opens a place's detail over them. onCreate builds
 * the pager, whose adapter makes one fragment per tab title, and links the tab strip to it. It
 * registers the see-more container last, so a detail that the back stack restores after a
 * recreation shows again. openPlaceSeeMore and openStorePlaceSeeMore wrap an id in a detail
 * fragment of the matching mode and hand it to showSeeMore of the base class.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.lantavel.R;
import net.lantavel.fragments.places.AllPlacesFragment;
import net.lantavel.fragments.places.BasePlaceSeeMoreFragment;
import net.lantavel.fragments.places.MostActivePlacesFragment;
import net.lantavel.fragments.places.MyPlacesFragment;

/**
 * The places screen: all places, the most active places near the user and the user's own places,
 * as tabs. A place's detail opens over the tabs; Back or its close button returns to them.
 */
public class PlacesActivity extends PlaceDetailHostActivity {
    /**
     * One string per tab. Its length sets the tab count, and its order must match the positions
     * handled in getItem.
     */
    private static final int[] TAB_TITLES = {R.string.places_all, R.string.places_most_active, R.string.places_mine};

    public static Intent getIntent(Context context) {
        return new Intent(context, PlacesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        finishOnClick(R.id.places_back);

        ViewPager pager = findViewById(R.id.places_pager);
        pager.setAdapter(new PlacesPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.places_tabs)).setupWithViewPager(pager);

        setSeeMoreContainer(R.id.places_see_more_container);
    }

    /**
     * A point of interest's numeric id travels as a string, so 42 becomes "42", and the detail
     * opens in POI mode; stores pass their string id in store mode.
     */
    public void openPlaceSeeMore(long poiId) {
        showSeeMore(BasePlaceSeeMoreFragment.newInstance(String.valueOf(poiId), BasePlaceSeeMoreFragment.PLACE_SEE_MORE_MODE_POI));
    }

    public void openStorePlaceSeeMore(String storeId) {
        showSeeMore(BasePlaceSeeMoreFragment.newInstance(storeId, BasePlaceSeeMoreFragment.PLACE_SEE_MORE_MODE_STORE));
    }

    private class PlacesPagerAdapter extends FragmentPagerAdapter {

        PlacesPagerAdapter(FragmentManager manager) {
            // Only the visible tab's fragment is resumed; the other tabs' fragments go no further
            // than started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AllPlacesFragment();
                case 1:
                    return new MostActivePlacesFragment();
                // Position 2, and any position past 1, gives the user's own places.
                default:
                    return new MyPlacesFragment();
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes TAB_TITLES, so it must stay below getCount.
            return getString(TAB_TITLES[position]);
        }
    }
}
