/*
 * Shows a YouTube channel in three tabs (all, most viewed, latest), each a lazily created list
 * fragment swapped into one container, plus a "see more" fragment layered in a second container on
 * the back stack. Categories load asynchronously for the app's language culture. The filter button
 * appears only on the All Videos tab, only when categories exist and a resource flag allows it. A
 * choice in the filter dialog goes to the AllVideosFragment, found by its tag. Hosted fragments
 * reach the shared YouTube client and categories through the public getters, and openSeeMore and
 * closeSeeMore toggle a flag that keeps more than one see-more view from opening.
 */
package net.lantavel.Activities;

import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.api.services.youtube.YouTube;

import java.util.List;

import net.lantavel.R;
import net.lantavel.dialogs.TreeFilterDialog;
import net.lantavel.fragments.youtube.AllVideosFragment;
import net.lantavel.fragments.youtube.LatestVideosFragment;
import net.lantavel.fragments.youtube.MostViewedVideosFragment;
import net.lantavel.fragments.youtube.YoutubeListFragment;
import net.lantavel.fragments.youtube.YoutubeVideoSeeMoreFragment;
import net.lantavel.model.Category;
import net.lantavel.utils.BackButton;
import net.lantavel.utils.helper.FragmentAssistant;
import net.lantavel.utils.tasks.CategoryLoaderTask;
import net.lantavel.utils.youtube.YoutubeDataApi;

public class YoutubeChannelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the All Videos tab and the see-more fragment get tags, so only they can be looked up
     * later by findFragmentByTag.
     */
    private static final String ALL_VIDEOS_FRAGMENT_TAG = "ALL_VIDEOS_FRAGMENT_TAG";
    private static final String SEE_MORE_FRAGMENT_TAG = "SEE_MORE_FRAGMENT_TAG";

    private View mAllVideosTab;
    private View mMostViewedTab;
    private View mLatestVideosTab;
    private View mAllVideosIndicator;
    private View mMostViewedIndicator;
    private View mLatestIndicator;
    private BackButton mBackButton;
    private View mFilter;
    private View mFilterIndicator;
    private List<Category> mCategories;
    private YoutubeListFragment mAllVideosFragment;
    private YoutubeListFragment mMostViewedFragment;
    private YoutubeListFragment mLatestFragment;
    /**
     * Set by openSeeMore and cleared only by closeSeeMore, which the see-more fragment's host side
     * must call.
     */
    private boolean mSeeMoreShown;
    private YouTube mYoutubeDataApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSeeMoreShown = false;
        setContentView(R.layout.activity_youtube_channel);
        mAllVideosTab = findViewById(R.id.all_videos_tab);
        mMostViewedTab = findViewById(R.id.most_viewed_videos_tab);
        mLatestVideosTab = findViewById(R.id.latest_videos_tab);
        mAllVideosIndicator = findViewById(R.id.all_videos_indicator);
        mMostViewedIndicator = findViewById(R.id.most_viewed_videos_indicator);
        mLatestIndicator = findViewById(R.id.latest_videos_indicator);
        mBackButton = findViewById(R.id.buttonBack);
        mFilter = findViewById(R.id.filter);
        mFilterIndicator = findViewById(R.id.filter_indicator);

        mFilter.setOnClickListener(this);
        mAllVideosTab.setOnClickListener(this);
        mMostViewedTab.setOnClickListener(this);
        mLatestVideosTab.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mYoutubeDataApi = YoutubeDataApi.create(this);

        if (savedInstanceState == null) {
            mYoutubeDataApi = YoutubeDataApi.create(this);
        }

        // Loading starts before the first tab is shown; whichever finishes later, the All Videos
        // tab or the categories, triggers showFilter.
        loadCategories();
        onAllVideosClick();
    }

    private void loadCategories() {
        // Read once when loading starts, so the task uses the culture in effect at that moment.
        final String cultureName = IClarityAppSettings.getInstance().getLanguageCulture();

        new CategoryLoaderTask() {
            @Override
            protected void onPostExecute(List<Category> categories) {
                super.onPostExecute(categories);
                mCategories = categories;
                // Categories can arrive after the user has switched tabs; the filter is shown only
                // on All Videos, the one tab it applies to.
                if (getAllVideosFragment() != null)
                    showFilter();
            }
        }.execute(cultureName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_videos_tab:
                onAllVideosClick();
                break;
            case R.id.most_viewed_videos_tab:
                onMostViewedClick();
                break;
            case R.id.latest_videos_tab:
                onLatestClick();
                break;
            case R.id.buttonBack:
                onBackButtonClick();
                break;
            case R.id.filter:
                onFilterClick();
                break;
        }
    }

    private void onFilterClick() {
        // The dialog opens with the category currently selected in the All Videos fragment, or
        // null if that tab is not showing.
        TreeFilterDialog treeFilterDialog = TreeFilterDialog.newInstance(this, mCategories, new TreeFilterDialog.TreeFilterListener() {
            @Override
            public void onTreeFilterChange(String id) {
                YoutubeChannelActivity.this.onFilterChange(id);
            }
        }, getSelectedCategory(), getString(R.string.filter_by_category));
        treeFilterDialog.show();
    }

    private void onAllVideosClick() {
        // Each tab fragment is created once and reused, so switching back shows the same instance.
        if (mAllVideosFragment == null) {
            mAllVideosFragment = AllVideosFragment.newInstance();
        }

        mAllVideosIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_active));
        mMostViewedIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_inactive));
        mLatestIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_inactive));

        showFilter();
        // Tagged so getAllVideosFragment can find it; the other tabs replace it with a null tag,
        // after which lookups return null.
        replaceFragment(mAllVideosFragment, ALL_VIDEOS_FRAGMENT_TAG);
    }


    private void onMostViewedClick() {
        if (mMostViewedFragment == null) {
            mMostViewedFragment = MostViewedVideosFragment.newInstance();
        }
        mAllVideosIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_inactive));
        mMostViewedIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_active));
        mLatestIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_inactive));
        // The filter applies only to All Videos, so the other tabs hide it.
        mFilter.setVisibility(View.GONE);
        replaceFragment(mMostViewedFragment);
    }

    private void onLatestClick() {
        if (mLatestFragment == null) {
            mLatestFragment = LatestVideosFragment.newInstance();
        }
        mAllVideosIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_inactive));
        mMostViewedIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_inactive));
        mLatestIndicator.setBackgroundColor(getResources().getColor(R.color.ssp_active));
        mFilter.setVisibility(View.GONE);
        replaceFragment(mLatestFragment);
    }

    private void showFilter() {
        // All three conditions must hold; an empty list, a null list or a false flag leaves the
        // visibility unchanged.
        if (mCategories != null && mCategories.size() > 0 && getResources().getBoolean(R.bool.show_videos_filter)) {
            mFilter.setVisibility(View.VISIBLE);
        }
    }

    private void onFilterChange(String id) {
        // A null id means no category is selected, so the indicator is hidden.
        mFilterIndicator.setVisibility(id == null ? View.GONE : View.VISIBLE);
        AllVideosFragment allVideosFragment = getAllVideosFragment();
        if (allVideosFragment != null) {
            allVideosFragment.updateCategory(id);
        }
    }

    /**
     * Public so a hosted fragment can hide the indicator when its filter is cleared.
     */
    public void onFilterCleared() {
        mFilterIndicator.setVisibility(View.GONE);
    }

    private String getSelectedCategory() {
        AllVideosFragment allVideosFragment = getAllVideosFragment();
        if (allVideosFragment == null) return null;
        return allVideosFragment.getSelectedCategory();
    }

    private AllVideosFragment getAllVideosFragment() {
        // Returns null whenever another tab has replaced All Videos in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ALL_VIDEOS_FRAGMENT_TAG);
        if (fragment != null && fragment instanceof AllVideosFragment) {
            return (AllVideosFragment) fragment;
        }
        return null;
    }

    private YoutubeVideoSeeMoreFragment getSeeMoreFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SEE_MORE_FRAGMENT_TAG);
        if (fragment != null && fragment instanceof YoutubeVideoSeeMoreFragment) {
            return (YoutubeVideoSeeMoreFragment) fragment;
        }
        return null;
    }

    private void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    private void replaceFragment(Fragment fragment, String tag) {
        if (fragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.placesContainer, fragment, tag);
        // Commits even after state has been saved, without throwing, at the cost of possibly
        // losing this change on restore.
        transaction.commitAllowingStateLoss();
        // Runs the replace at once, so a tag lookup right after, such as in the categories
        // callback, already sees the new fragment.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void onBackButtonClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        YoutubeVideoSeeMoreFragment seeMoreFragment = getSeeMoreFragment();
        // Fullscreen playback is exited first, and this press stops there.
        if (seeMoreFragment != null && seeMoreFragment.isFullscreen()) {
            seeMoreFragment.exitFullscreen();
            return;
        }

        // Next, a back-stack entry inside the visible fragment is popped if there is one; only
        // then does default back handling run.
        if (FragmentAssistant.popVisibleFragmentTopChild(getSupportFragmentManager())) {
            return;
        }

        super.onBackPressed();
    }

    public void openSeeMore(String videoId) {
        // Ignores repeat calls until closeSeeMore clears the flag.
        if (mSeeMoreShown) return;

        mSeeMoreShown = true;
        Fragment seeMoreFragment = YoutubeVideoSeeMoreFragment.newInstance(videoId);
        // Added to the back stack so that Back removes the see-more view.
        addFragment(null, seeMoreFragment, true, SEE_MORE_FRAGMENT_TAG, R.anim.zoom_in, R.anim.zoom_out);
    }

    private void addFragment(Fragment fragment, boolean addToBackstack, Integer inAnimation, Integer outAnimation) {
        addFragment(null, fragment, addToBackstack, null, inAnimation, outAnimation);
    }

    private void addFragment(Fragment fragmentToHide, Fragment fragment, boolean addToBackStack, String tag, Integer inAnimation,
                             Integer outAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (inAnimation != null && outAnimation != null) {
            // The same pair of animations is used when entering and when the entry is popped from
            // the back stack.
            transaction.setCustomAnimations(inAnimation, outAnimation, inAnimation, outAnimation);
        }

        if (fragmentToHide != null) {
            transaction.hide(fragmentToHide);
        }

        // The see-more view uses its own container, so the tab list in placesContainer stays
        // underneath it.
        transaction.replace(R.id.seeMoreContainer, fragment, tag);
        // The back-stack entry is named with the same tag used for the fragment.
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    public void closeSeeMore() {
        // Lets openSeeMore work again.
        mSeeMoreShown = false;
    }

    public YouTube getYoutubeApi() {
        return mYoutubeDataApi;
    }

    public List<Category> getCategories() {
        return mCategories;
    }
}
