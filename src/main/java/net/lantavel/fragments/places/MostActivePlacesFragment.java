/*
 * Shows a paged list of the most active places for the device's current location, fetched ten at a
 * time through the IClarity API client. onCreateView finds the views, asks for page 1 through
 * reload, and sets up three listeners: pull-to-refresh starts again from page 1, scrolling to the
 * last row asks for the next page, and tapping a row passes the place id to PlacesActivity.
 * getPlacesRequest tags each call with mRequestCount so only the newest reply changes the paging
 * fields. showPlaces then either builds a fresh adapter for page 1 or appends to the existing one.
 */
package net.lantavel.fragments.places;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.lantavel.Activities.PlacesActivity;
import net.lantavel.R;
import net.lantavel.adapters.StorePlacesListViewAdapter;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.PlaceStore;
import net.lantavel.utils.location.UtilLocation;

public class MostActivePlacesFragment extends Fragment {

    private static final String REQUIRED_FIELDS = "totalCount,data(id,name,pointOfInterest(name,description,pointAddress,colour,imageUrl,logoUrl,labels,distance,latitude,longitude,id))";
    private StorePlacesListViewAdapter mAdapter;
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IClarityApiClient iClarityApiClient;

    /**
     * One-based number of the page last asked for. It is set back to the answered page on success,
     * and stepped back by one on a failed later page.
     */
    int mNumberPage = 1;
    int mSizePage = 10;
    /**
     * Total row count reported by the server in the latest successful reply; paging stops once
     * mLoadedTotalCount reaches it.
     */
    long mTotalCount = 0;
    /**
     * Estimated rows loaded so far, computed as page number times page size. After page 3 of size
     * 10 it is 30, even if the last page held fewer rows.
     */
    long mLoadedTotalCount = 0;
    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * First visible row, recorded on every scroll so showPlaces can restore the position after
     * setAdapter resets the list.
     */
    int visiblePosition = 0;
    /**
     * True while no next-page request is waiting; the scroll listener clears it before asking, and
     * both callbacks set it again.
     */
    private boolean mLockFlag = true;
    /**
     * Counts the page requests sent; only the reply to the latest one is used, so a next page that
     * arrives after a refresh is dropped.
     */
    private int mRequestCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_most_active_places, container, false);

        mContext = rootView.getContext();
        iClarityApiClient = IClarityApiClient.getInstanceForApplication(mContext);

        mListView = rootView.findViewById(R.id.popularPlacesListView);
        mProgressBar = rootView.findViewById(R.id.progress);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                     @Override
                                                     public void onRefresh() {
                                                         // The swipe spinner is stopped at once, so during
                                                         // loading only the fragment's own progress bar
                                                         // shows.
                                                         if (mSwipeRefreshLayout.isRefreshing()) {
                                                             mSwipeRefreshLayout.setRefreshing(false);
                                                         }
                                                         reload(true);
                                                     }
                                                 }
        );

        reload(true);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visiblePosition = firstVisibleItem;
                // Example: with 10 rows loaded and rows 4 to 9 on screen, 4 + 6 == 10. If
                // mTotalCount is 25 and mLoadedTotalCount is 10, page 2 is asked for. The
                // firstVisibleItem > 0 test means a list that has not been scrolled never triggers
                // paging.
                boolean loadMore = firstVisibleItem > 0
                        && visibleItemCount > 0
                        && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount == totalItemCount
                        && mLoadedTotalCount < mTotalCount
                        && mLockFlag;
                if (loadMore) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Cleared before the request so that the many onScroll calls made while it is
                    // pending do not send the same page again.
                    mLockFlag = false;
                    mNumberPage++;
                    reload(false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The cast requires the hosting activity to be a PlacesActivity.
                PlacesActivity placesActivity = (PlacesActivity) getActivity();
                placesActivity.openStorePlaceSeeMore(mAdapter.getItem(pos).getId());
            }
        });
        return rootView;
    }

    /**
     * Reloads the places for the current device location.
     *
     * @param resetPage whether to start again from the first page
     */
    private void reload(boolean resetPage) {
        if (resetPage) {
            mNumberPage = 1;
        }

        // The location is read again on every reload, so a refresh uses the newest value. The
        // location check runs after the request has already been sent with that same value.
        Location deviceLocation = IClarityAppSettings.getInstance().getLocation();
        getPlacesRequest(mNumberPage, mSizePage, deviceLocation, null);
        UtilLocation.checkForLocationError(deviceLocation, mContext);
    }


    public void getPlacesRequest(final int pageNumber, final int pageSize, final Location deviceLoc, final String requiredFields) {

        // Each request takes a new number; callbacks compare it with mRequestCount, so the reply
        // to an older request, such as a next page overtaken by a refresh, is ignored.
        final int requestNumber = ++mRequestCount;
        mProgressBar.setVisibility(View.VISIBLE);
        iClarityApiClient.getMostActivePlaces(pageNumber, pageSize, deviceLoc, requiredFields, new IClarityApiListener<PagedResult<PlaceStore>>() {
            @Override
            public void success(PagedResult<PlaceStore> result) {
                // Replies that arrive after the fragment is detached are dropped, because the
                // views and context can no longer be used.
                if (!isAdded() || requestNumber != mRequestCount)
                    return;
                mProgressBar.setVisibility(View.GONE);
                // mNumberPage is set before showPlaces because showPlaces reads it to choose
                // between replacing and appending.
                mNumberPage = pageNumber;
                mLoadedTotalCount = pageNumber * pageSize;
                mTotalCount = result.getTotalCount();
                showPlaces(result.getData());
                // Set again only after the rows are shown, so a scroll caused by the new rows
                // cannot start another page early.
                mLockFlag = true;
            }

            @Override
            public void failure(String code, String message) {
                if (!isAdded() || requestNumber != mRequestCount)
                    return;
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.GONE);
                // Unlocked on failure as well, so a later scroll retries; the page number goes
                // back, so the retry asks for the failed page again.
                if (mNumberPage > 1)
                    mNumberPage--;
                mLockFlag = true;
            }
        });

    }

    private void showPlaces(List<PlaceStore> data) {

        if (data == null)
            return;
        // Page 1, whether the first load or a refresh, builds a new adapter that replaces every
        // earlier row. A later page appends to the existing adapter, or starts a new one if none
        // exists yet.
        if (mAdapter != null && mNumberPage != 1) {
            mAdapter.addItems(data);

        } else {
            mAdapter = new StorePlacesListViewAdapter(mContext, data, true);
        }
        // The adapter is set again even when appending, which moves the list back to the top;
        // setSelection then restores the row recorded by the scroll listener.
        mListView.setAdapter(mAdapter);
        mListView.setSelection(visiblePosition);
    }


}
