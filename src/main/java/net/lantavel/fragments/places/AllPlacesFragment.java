/*
 * Lists points of interest from the IClarityApiClient page by page in a searchable list. reload
 * builds the search criteria (trimmed query, current location, page number and size, sort order)
 * and sends one request. Search submit, the search close button and swipe-to-refresh all restart
 * at page 1, while scrolling to the last row asks for the next page. Replies pass through a
 * request counter so only the newest is applied; page 1 replaces the adapter and later pages
 * append to it. The scroll listener and the reply handlers share mLockFlag, mNumberPage and the
 * two counts, which keeps at most one scroll-triggered page in flight.
 */
package net.lantavel.fragments.places;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.PointSortKey;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.Objects;

import net.lantavel.Activities.PlacesActivity;
import net.lantavel.R;
import net.lantavel.adapters.PoiPlacesListViewAdapter;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.utils.Utils;
import net.lantavel.utils.location.UtilLocation;

public class AllPlacesFragment extends Fragment {

    private View mainView;
    private ListView mListView;
    private SearchView mSearchView;
    private Context mContext;
    private ProgressBar mProgressBar;
    private PoiPlacesListViewAdapter mAdapter;
    private View mNoPlaces;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    //Loading search criteria
    private PointOfInterestSearchCriteria pointsOfInterestSearchCriteria = new PointOfInterestSearchCriteria();
    /**
     * Page sent in the next request, counted from 1: reload(true) sets it to 1, a scroll to the
     * end adds one, and a failed later page takes it back.
     */
    int mNumberPage = 1;
    int mSizePage = 10;//Default page size
    /**
     * Total count reported by the server for the current criteria.
     */
    long mTotalCount = 0;
    /**
     * Rows assumed loaded, computed as page times page size rather than counted; see the success
     * handler.
     */
    long mLoadedTotalCount = 0;
    /**
     * True while no scroll-triggered page is pending; the scroll listener clears it when it starts
     * one, and the success or failure reply sets it again.
     */
    private boolean mLockFlag = true;
    /**
     * First visible row, restored after a page is appended so the list does not jump back to the
     * top.
     */
    int mVisiblePosition = 0;
    /**
     * Counts the page requests sent; only the reply to the latest one is used, so a page asked for
     * before a search or refresh does not land in the new list.
     */
    private int mRequestCount = 0;

    private IClarityApiClient iClarityApiClient;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_all_places, container, false);
        mContext = rootView.getContext();
        // The keyboard does not open when the screen appears.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        iClarityApiClient = IClarityApiClient.getInstanceForApplication(mContext);

        mainView = rootView.findViewById(R.id.mainLayout);
        mainView.requestFocus();

        mListView = rootView.findViewById(R.id.allPlacesListView);
        mSearchView = rootView.findViewById(R.id.searchView);
        mNoPlaces = rootView.findViewById(R.id.noPlacesAvailable);


        mSearchView.setIconifiedByDefault(false);//remove icon on left and show always
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new AllPlacesFragment.PlacesQueryTextListener());

        // search_src_text is the text field inside the SearchView, reached through the merged
        // resource ids so its hint can be tinted.
        SearchView.SearchAutoComplete searchEditText = rootView.findViewById(R.id.search_src_text);

        // Apply hint color
        searchEditText.setHintTextColor(getResources().getColor(R.color.places_search_color));


        // Setting this listener replaces the SearchView's own close handling, so clearing the
        // query and reloading page 1 happen here.
        ImageView closeSearchButton = mSearchView.findViewById(R.id.search_close_btn);
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.clearSearchView(mSearchView, false);
                reload(true);
                getPlacesRequest(pointsOfInterestSearchCriteria);
            }
        });


        mProgressBar = rootView.findViewById(R.id.progress);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once; the list's progress bar, shown by
                // getPlacesRequest, marks the request instead.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                reload(true);
            }
        });

        // First load of page 1, using whatever query and location are current.
        reload(true);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Recorded on every scroll so showPlaces can restore it after the adapter is set
                // again.
                mVisiblePosition = firstVisibleItem;

                // Both counts are zero before the list has rows, and 0 + 0 == 0 would otherwise
                // pass the end-of-list test.
                if ((visibleItemCount > 0) && (totalItemCount > 0)) {
                    //Last item
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        //More items
                        if (mLoadedTotalCount < mTotalCount) {
                            // Example: with 10 rows and 4 visible from row 6, 6 + 4 = 10 reaches
                            // the end; the lock makes repeated onScroll calls at the end start
                            // only one page.
                            if (mLockFlag) {
                                mLockFlag = false;
                                mProgressBar.setVisibility(View.VISIBLE);
                                // Incremented before reload(false) so the criteria built there
                                // carry the next page number.
                                mNumberPage++;
                                reload(false);
                            }
                        }
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                                    final int position, final long l) {
                // Positions map straight to adapter items; the place id is handed to the hosting
                // PlacesActivity.
                final PointOfInterest poi = mAdapter.getItem(position);
                ((PlacesActivity) getActivity()).openPlaceSeeMore(poi.getId());
            }
        });

        return rootView;
    }


    private void getPlacesRequest(final PointOfInterestSearchCriteria pointsOfInterestSearchCriteria) {
        final int requestNumber = ++mRequestCount;
        mProgressBar.setVisibility(View.VISIBLE);
        iClarityApiClient.getAllPlaces(pointsOfInterestSearchCriteria, new IClarityApiListener<PagedResult<PointOfInterest>>() {

            @Override
            public void success(PagedResult<PointOfInterest> pointOfInterestPagedResult) {
                // isAdded stops a reply that arrives after the fragment has left its activity from
                // touching views, and the counter check drops any reply a newer request has
                // superseded.
                if(!isAdded() || requestNumber != mRequestCount){
                    return;
                }

                mProgressBar.setVisibility(View.GONE);
                // Example: page 3 with size 10 gives 30; if the server total is 25, 30 < 25 is
                // false, so scrolling to the end asks for no more pages.
                mLoadedTotalCount = mNumberPage * mSizePage;
                mTotalCount = pointOfInterestPagedResult.getTotalCount();

                // The empty-state view follows the server total, not the size of this page.
                if (mTotalCount > 0) {
                    mNoPlaces.setVisibility(View.GONE);
                } else {
                    mNoPlaces.setVisibility(View.VISIBLE);
                }

                showPlaces(pointOfInterestPagedResult.getData());
                // Unlocked only after the rows are shown, so the next end-of-list scroll sees the
                // new row count.
                mLockFlag = true;
            }

            @Override
            public void failure(String code, String reason) {
                if(!isAdded() || requestNumber != mRequestCount){
                    return;
                }
                Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.GONE);
                // A failed next page is asked for again at the next scroll to the end.
                if (mNumberPage > 1) {
                    mNumberPage--;
                }
                mLockFlag = true;
            }
        });
    }

    private void showPlaces(final List<PointOfInterest> pois) {

        // Page 1, or having no adapter yet, builds a fresh adapter that replaces the list
        // contents; later pages append to the existing one.
        if ((mAdapter != null) && (mNumberPage != 1)) {
            mAdapter.addItems(pois);
        } else {
            mAdapter = new PoiPlacesListViewAdapter(mContext, pois);
        }

        // The adapter is set again even when items were only appended, which is why the scroll
        // position is restored next; page 1 starts at the top.
        mListView.setAdapter(mAdapter);
        mListView.setSelection(mNumberPage != 1 ? mVisiblePosition : 0);
    }

    /**
     * resetPage true starts over at page 1, while false keeps the page number the scroll listener
     * has already advanced. The criteria are rebuilt before each request so the query, location
     * and page are current.
     */
    private void reload(final boolean resetPage) {
        if (resetPage) {
            mNumberPage = 1;
        }

        updatePlacesSearchCriteria();
        getPlacesRequest(pointsOfInterestSearchCriteria);
    }

    /*
    Before the request we should update search criteria
     */
    public void updatePlacesSearchCriteria() {
        if (pointsOfInterestSearchCriteria == null) {
            return;
        }

        //Get query
        String query = mSearchView != null && mSearchView.getQuery() != null
                ? mSearchView.getQuery().toString()
                : "";

        //It helps to fix white query string when we only type spaces
        if (query != null) {
            query = query.trim();
        }

        // Example: a query of three spaces trims to "" and is stored as null, so the request
        // carries no text filter and the sort falls back to name or distance.
        pointsOfInterestSearchCriteria.setQuery(Objects.equals(query, "")
                ? null
                : query);

        updatePoiSearchCriteria(pointsOfInterestSearchCriteria);
    }


    private void updatePoiSearchCriteria(final PointOfInterestSearchCriteria pointsOfInterestSearchCriteria) {
        // The location is read from the SDK's shared settings at request time and passed to
        // checkForLocationError before use.
        final android.location.Location location = IClarityAppSettings.getInstance().getLocation();
        UtilLocation.checkForLocationError(location, mContext);

        if (location != null) {
            // Converted from Android's Location to the SDK's latitude and longitude model.
            pointsOfInterestSearchCriteria.setLocation(new android.sdk.iclarity.co.uk.sdk.api.models.Location(location.getLatitude(), location.getLongitude()));
        } else {
            pointsOfInterestSearchCriteria.setLocation(null);
        }

        //Set page number and size
        pointsOfInterestSearchCriteria.setPageNumber(mNumberPage);
        pointsOfInterestSearchCriteria.setPageSize(mSizePage);

        //Points sort order depends on query, user location and default value
        if (!TextUtils.isEmpty(pointsOfInterestSearchCriteria.getQuery())) {
            // Order of choice: any query sorts by relevance, highest first; no query and no
            // location sorts by name A to Z; otherwise the sort is by distance, nearest first.
            pointsOfInterestSearchCriteria.setSortKey(PointSortKey.Relevance);
            pointsOfInterestSearchCriteria.setSortDirection(SortDirection.Desc);
        } else if (location == null) {
            pointsOfInterestSearchCriteria.setSortKey(PointSortKey.Name);
            pointsOfInterestSearchCriteria.setSortDirection(SortDirection.Asc);
        } else {
            pointsOfInterestSearchCriteria.setSortKey(PointSortKey.Distance);
            pointsOfInterestSearchCriteria.setSortDirection(SortDirection.Asc);
        }
    }


    /**
     * Only a submitted query triggers a search; onQueryTextChange returns true, so typing alone
     * sends nothing.
     */
    private class PlacesQueryTextListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(final String query) {
            reload(true);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Returning false lets the SearchView also run its default submit action after the
            // reload.
            return false;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            return true;
        }
    }
}
