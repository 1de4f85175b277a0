package net.lantavel.Activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import net.lantavel.fragments.places.BasePlaceSeeMoreFragment;

/**
 * Base of the screens that open a place's detail over their own content: the detail goes into the
 * see-more container and onto the back stack, and Back or its close button returns to the content.
 */
public abstract class PlaceDetailHostActivity extends BaseActivity implements BasePlaceSeeMoreFragment.OnPlaceSeeMoreInteractionListener {

    /**
     * Null until setSeeMoreContainer runs, and showSeeMore and onCloseSeeMore both need it set.
     */
    private View mSeeMoreContainer;

    /**
     * Called from onCreate once the layout is set; a detail that the back stack brings back after
     * a recreation shows again.
     */
    protected void setSeeMoreContainer(int containerId) {
        mSeeMoreContainer = findViewById(containerId);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mSeeMoreContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void showSeeMore(Fragment fragment) {
        // When allowFragmentTransactions says no, the detail is dropped rather than queued, and
        // the container stays as it was.
        if (!allowFragmentTransactions()) {
            return;
        }
        mSeeMoreContainer.setVisibility(View.VISIBLE);
        // This replaces rather than adds, so a detail opened from a detail takes its place, and
        // each one is still a single Back away.
        getSupportFragmentManager().beginTransaction()
                .replace(mSeeMoreContainer.getId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The detail's view is gone; with no detail left on the back stack the content shows again.
     */
    @Override
    public void onCloseSeeMore() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mSeeMoreContainer.setVisibility(View.GONE);
        }
    }
}
