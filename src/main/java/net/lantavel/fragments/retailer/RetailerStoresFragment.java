/*
 * Shows a paged, searchable list of one retailer's stores, taking the retailer id and name from
 * the fragment arguments. onCreateView wires the views and calls fetch, which asks the API client
 * for page 1. Reaching the end of the list requests the next page through listEndReached, while a
 * search submit, the close button and a swipe refresh all go back to page 1. Each reply passes
 * through the listener in loadData, which updates the shared Paging state and then rebuilds or
 * extends the adapter in updateUI. The hosting context must implement
 * OnRetailStoresInteractionListener, which receives back presses and store taps.
 */
package net.lantavel.fragments.retailer;

import android.content.Context;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSortKey;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.lantavel.R;
import net.lantavel.adapters.StorePlacesListViewAdapter;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.fragments.places.BasePlaceSeeMoreFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.Paging;
import net.lantavel.iClarityApi.PlaceStore;
import net.lantavel.utils.Utils;
import net.lantavel.utils.helper.ActivityPresenter;

/**
 * Handles clicks on the back button and the routes image itself through onClick.
 */
public class RetailerStoresFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String RETAILER_ID = "net.lantavel.RETAILER_ID";
    private static final String RETAILER_NAME = "net.lantavel.RETAILER_NAME";

    private final String TAG = RetailerStoresFragment.class.getSimpleName();

    private long mRetailerId;
    private String mRetailerName;

    private View mBackButton;

    private SearchView mSearch;
    private ListView mList;
    private ImageView routesButton;
    private StorePlacesListViewAdapter mListAdapter;
    private ProgressBar mProgress;
    private View mEmptyListTxt;
    // true while no next-page request is in flight
    private boolean mLockList = true;
    // counts the requests sent; only the reply to the latest one is shown, so a next page asked
    // for before a search or refresh does not land in the new list
    private int mRequestCount = 0;
    /**
     * Holds the page number, page size, loaded and total counts and the saved scroll position;
     * created in onCreateView and cleared in onDestroyView.
     */
    private Paging mPaging;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private OnRetailStoresInteractionListener mListener;

    public RetailerStoresFragment() {
    }

    /**
     * Passes the id and name as arguments rather than through the constructor, so they are
     * restored when the framework recreates the fragment.
     */
    public static RetailerStoresFragment newInstance(long retailerId, String name) {
        RetailerStoresFragment fragment = new RetailerStoresFragment();
        Bundle args = new Bundle();
        args.putLong(RETAILER_ID, retailerId);
        args.putString(RETAILER_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives id 0 and an empty name.
            mRetailerId = args.getLong(RETAILER_ID, 0);
            mRetailerName = args.getString(RETAILER_NAME, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_retailer_stores, container, false);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(mRetailerName);
        // Long names get a smaller title: a 40-character name is shown at 16sp, a 20-character
        // name at 20sp.
        if(mRetailerName.length() > 35)
            titleView.setTextSize(16);
        else
            titleView.setTextSize(20);

        mBackButton = view.findViewById(R.id.buttonBack);
        mBackButton.setOnClickListener(this);
        routesButton = view.findViewById(R.id.routesImage);
        routesButton.setOnClickListener(this);
        routesButton.bringToFront();

        mSearch = view.findViewById(R.id.searchView);
        initSearchView(mSearch);

        mList = view.findViewById(R.id.storesListView);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's store opens in store mode through the host; after detach the
                // listener is null and the tap does nothing.
                final PlaceStore store = mListAdapter.getItem(position);
                if (mListener != null)
                {
                    mListener.onShowSeeMore(BasePlaceSeeMoreFragment.newInstance(store.getId(), BasePlaceSeeMoreFragment.PLACE_SEE_MORE_MODE_STORE));
                }
            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is on screen: first visible 15 plus 5 visible equals 20
                // total. onScroll keeps firing while the list sits at the end, so listEndReached's
                // lock stops repeat requests.
                if (visibleItemCount > 0 && totalItemCount > 0
                        && visibleItemCount + firstVisibleItem == totalItemCount) {
                    listEndReached(firstVisibleItem);
                }
            }
        });


        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, and the progress bar that loadData shows
                // marks the load instead.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                fetch();
            }
        });

        mProgress = view.findViewById(R.id.progress);
        mEmptyListTxt = view.findViewById(R.id.list_empty_txt);
        // A fresh Paging is made with each view, so page state starts over with the view.
        mPaging = new Paging();

        fetch();

        return view;
    }

    private void initSearchView(final SearchView searchView) {

        searchView.setVisibility(View.VISIBLE);
        searchView.setIconifiedByDefault(false);
        // Clearing focus keeps the field from holding focus when the screen opens.
        searchView.clearFocus();

        searchView.setOnQueryTextListener(new QueryTextListener());
        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.places_search_color));

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After clearing, page 1 is reloaded so the list matches the field's current
                // query.
                Utils.clearSearchView(searchView, false);
                fetch();
            }
        });
    }


    /**
     * firstVisibleItem is the first visible position when the end is reached, stored so updateUI
     * can restore the scroll position.
     */
    private void listEndReached(int firstVisibleItem) {
        // Loads more only while fewer items are counted as loaded than the server reports and no
        // next-page request is pending. With page size 20, 40 loaded of 45 asks for page 3; then
        // 60 is not below 45, so loading stops.
        if (mPaging.getLoadedTotalCount() < mPaging.getTotalCount() && mLockList) {
            mLockList = false;
            mPaging.setVisiblePosition(firstVisibleItem);
            fetchNextPage();
        }
    }

    private void fetchNextPage() {
        // The next page is one past the last page whose reply was applied.
        int numberPage = mPaging.getNumberPage() + 1;
        loadData(mRetailerId, numberPage);
    }

    private void fetch() {
        loadData(mRetailerId, 1);
    }
    
    private StoreSearchCriteria getSearchCriteria(long retailerId) {
        // The query is read from the search field on each call, so every page of a search uses the
        // text as it stands when that page is requested.
        return new StoreSearchCriteria(null, mSearch.getQuery().toString(), null, retailerId);
    }

    /**
     * Stores come sorted by distance, ascending, so the nearest come first.
     */
    private StoreSortKey getSortKey(){
        return StoreSortKey.Distance;
    }
    
    private SortDirection getSortDirection(){
        return SortDirection.Asc;
    }

    private void loadData(long retailerId, final int numberPage) {
        // Each call takes a new number; the listener compares it with the counter when the reply
        // arrives.
        final int requestNumber = ++mRequestCount;
        mProgress.setVisibility(View.VISIBLE);
        IClarityApiClient.getInstanceForApplication(getContext()).fetchStores(getSearchCriteria(retailerId), getSortKey(), getSortDirection(), numberPage, mPaging.getSizePage(), new IClarityApiListener<PagedResult<PlaceStore>>() {
            @Override
            public void success(PagedResult<PlaceStore> pagedResult) {
                // The reply can arrive after the fragment is detached or the activity is gone;
                // touching views then would fail, so the result is dropped. The lock stays false
                // in that case. A reply to an older request is dropped too; the latest one unlocks.
                if (!isAdded() || Utils.isActivityDestroyed(getContext()) || requestNumber != mRequestCount)
                    return;
                try {
                    // Paging is updated first because updateUI reads the page number to decide
                    // between replacing and appending. The finally block unlocks paging even if
                    // updating the views throws.
                    updatePaging(numberPage, pagedResult.getTotalCount());
                    updateUI(pagedResult);
                } finally {
                    mLockList = true;
                }
            }

            @Override
            public void failure(String code, String failureMessage) {
                // The same guards apply as on success. Paging is left unchanged, so the next
                // scroll to the end asks for the same page again.
                if (!isAdded() || Utils.isActivityDestroyed(getContext()) || requestNumber != mRequestCount)
                    return;
                mLockList = true;
                mProgress.setVisibility(View.GONE);
                Toast.makeText(getContext(), failureMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updatePaging(int numberPage, long totalCount) {
        mPaging.setNumberPage(numberPage);
        // Counts full pages, not the rows received: page 3 at size 20 counts 60 even if only 45
        // exist, and listEndReached's comparison then ends paging.
        mPaging.setLoadedTotalCount(numberPage * mPaging.getSizePage());
        mPaging.setTotalCount(totalCount);
        Log.i("TestPaging", "Loaded total: " + mPaging.getLoadedTotalCount());
        Log.i("TestPaging", "Total: " + mPaging.getTotalCount());
        Log.i("TestPaging", "Page number: " + mPaging.getNumberPage());
    }

    private void updateUI(PagedResult<PlaceStore> pagedResult) {
        mProgress.setVisibility(View.GONE);
        // A total of zero hides the routes button and shows the empty-list text.
        if (pagedResult.getTotalCount() == 0) {
            routesButton.setVisibility(View.GONE);
            mEmptyListTxt.setVisibility(View.VISIBLE);
        } else {
            routesButton.setVisibility(View.VISIBLE);
            mEmptyListTxt.setVisibility(View.GONE);
        }
        // Page 1, whether first load, search or refresh, replaces the adapter; later pages are
        // appended to the existing one.
        if (mListAdapter == null || mPaging.getNumberPage() == 1) {
            mListAdapter = new StorePlacesListViewAdapter(getContext(), pagedResult.getData(), false);
        } else {
            mListAdapter.addItems(pagedResult.getData());
        }
        mList.setAdapter(mListAdapter);
        // Resetting the adapter scrolls to the top, so the position saved when the end was reached
        // is restored to keep the user's place; page 1 starts at the top.
        mList.setSelection(mPaging.getNumberPage() != 1 ? mPaging.getVisiblePosition() : 0);
    }

    public void onBackPressed() {
        // The host decides what going back means.
        if (mListener != null) mListener.onCustomBackPressed();
    }

    private void openRoutesActivity()
    {
        ActivityPresenter.startMapActivityForRetailer(getContext(), mRetailerId, mRetailerName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRetailStoresInteractionListener) {
            mListener = (OnRetailStoresInteractionListener) context;
        } else {
            // Attaching to a host without the interface fails at once rather than on the first
            // tap.
            throw new RuntimeException(context.toString() + " must implement OnRetailStoresInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host makes later taps and back presses no-ops.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonBack:
                onBackPressed();
                break;
            case R.id.routesImage:
                openRoutesActivity();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are released because the fragment can outlive its view. Paging is
        // cleared too, so the next view starts from page 1.
        Utils.clearOnClickListeners(mBackButton);
        mBackButton = null;
        mSearch = null;
        mList = null;
        mListAdapter = null;
        mProgress = null;
        mEmptyListTxt = null;
        mPaging = null;
        mSwipeRefreshLayout = null;
    }

    private class QueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            fetch();
            closeKeyboard();
            // Returning false also lets the SearchView perform its default submit action.
            return false;
        }

        private void closeKeyboard() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the search field's window token to hide the keyboard that editing it opened.
            imm.hideSoftInputFromWindow(mSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing alone triggers no request; only submit reloads.
            return true;
        }
    }

    /**
     * Callbacks the host implements for back navigation and for showing a store's detail fragment.
     */
    public interface OnRetailStoresInteractionListener {
        void onCustomBackPressed();
        void onShowSeeMore(Fragment fragment);
    }

    /**
     * The screen name is the class's simple name.
     */
    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected boolean useUserVisibleHint() {
        return true;
    }
}
