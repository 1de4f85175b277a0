/*
 * Shows the user's own places as a paged list, ten at a time, through the IClarity API client; no
 * location is sent. Pull-to-refresh restarts at page 1 and scrolling to the last row asks for the
 * next page. Each reply is checked against mRequestCount so only the newest one changes the paging
 * fields. A "no places" text view is shown when a request fails or a page comes back empty, and is
 * hidden on each success before the rows are drawn. Tapping a row passes the place id to
 * PlacesActivity.
 */
package net.lantavel.fragments.places;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.lantavel.Activities.PlacesActivity;
import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.adapters.StorePlacesListViewAdapter;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.PlaceStore;

public class MyPlacesFragment extends BaseFragment
{
    private static final String REQUIRED_FIELDS = "totalCount,data(id,name,description,address,distance,pointOfInterest(name,description,pointAddress,colour,imageUrl,logoUrl,labels))";
    /**
     * The simple class name, returned by getScreenName.
     */
    private final String TAG = MyPlacesFragment.class.getSimpleName();
    private StorePlacesListViewAdapter mAdapter;
    private Context mContext;
    /**
     * Message shown when a request fails or a page holds no places.
     */
    private TextView mNoPlacesText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IClarityApiClient iClarityApiClient;

    /**
     * One-based number of the page last asked for. It is set back to the answered page on success,
     * and stepped back by one on a failed later page.
     */
    int mNumberPage  = 1;
    int mSizePage = 10;
    long mTotalCount = 0;
    /**
     * Estimated rows loaded so far, computed as page number times page size. It is compared with
     * mTotalCount to decide whether scrolling should ask for more.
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
    boolean mLockFlag = true;
    /**
     * Counts the page requests sent; only the reply to the latest one is used, so a next page that
     * arrives after a refresh is dropped.
     */
    private int mRequestCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_places, container, false);

        MyApplication app = (MyApplication) getActivity().getApplication();

        mContext = rootView.getContext();
        iClarityApiClient = IClarityApiClient.getInstanceForApplication(mContext);

        mListView = rootView.findViewById(R.id.myPlacesListView);
        mNoPlacesText = rootView.findViewById(R.id.noPlacesAvailable);
        mProgressBar = rootView.findViewById(R.id.progress);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                                                 {
                                                     @Override
                                                     public void onRefresh()
                                                     {
                                                         if (mSwipeRefreshLayout.isRefreshing())
                                                         {
                                                             mSwipeRefreshLayout.setRefreshing(false);
                                                         }
                                                         mNumberPage = 1;
                                                         reload(true);
                                                     }
                                                 }
        );

        reload(true);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                visiblePosition = firstVisibleItem;

                // Example: with a server total of 23, page 3 sets mLoadedTotalCount to 30. Since
                // 30 is not below 23, later scrolls to the end ask for nothing. firstVisibleItem >
                // 0 keeps an unscrolled list from paging.
                boolean loadMore = firstVisibleItem > 0
                        && visibleItemCount > 0
                        && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount == totalItemCount
                        && mLoadedTotalCount < mTotalCount
                        && mLockFlag;

                if (loadMore){
                    // Cleared before the request so repeated onScroll calls while it is pending do
                    // not ask for the same page twice. Unlike the most-active list, this path does
                    // not show the progress bar itself; getPlacesRequest does.
                    mLockFlag = false;
                    mNumberPage++;
                    reload(false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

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

    private void reload(boolean resetPage){
        if (resetPage){
            mNumberPage = 1;
        }
        // Passing null leaves the choice of returned fields to the API client.
        getPlacesRequest(mNumberPage, mSizePage, null);
    }

    public void getPlacesRequest(final int pageNumber, final int pageSize, final String requiredFields )
    {

        // Each request takes a new number, and callbacks drop any reply whose number is no longer
        // the latest.
        final int requestNumber = ++mRequestCount;
        mProgressBar.setVisibility(View.VISIBLE);
        iClarityApiClient.getMyPlaces(pageNumber, pageSize, requiredFields, new IClarityApiListener<PagedResult<PlaceStore>>() {
            @Override
            public void success(PagedResult<PlaceStore> result) {
                // Replies that arrive after the fragment is detached are dropped, since its views
                // and context can no longer be used.
                if (!isAdded() || requestNumber != mRequestCount)
                    return;
                mProgressBar.setVisibility(View.GONE);
                mNumberPage = pageNumber;
                // Example: page 2 of size 10 gives 20 loaded, compared against the server total
                // read on the next line.
                mLoadedTotalCount = pageNumber * pageSize;
                mTotalCount = result.getTotalCount();
                // Hidden before showPlaces, which shows it again if this page turns out to be
                // empty.
                mNoPlacesText.setVisibility(View.GONE);
                showPlaces(result.getData());
                mLockFlag = true;
            }

            @Override
            public void failure(String code, String message) {
                if (!isAdded() || requestNumber != mRequestCount)
                    return;
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.GONE);
                // The message is shown on any failure, including a failed later page when earlier
                // rows are still listed.
                mNoPlacesText.setVisibility(View.VISIBLE);
                // A failed next page is asked for again at the next scroll to the end.
                if (mNumberPage > 1)
                    mNumberPage--;
                mLockFlag = true;
            }
        });

    }

    private void showPlaces(List<PlaceStore> items)
    {
        // An empty later page also shows the message, above rows that are already listed; an
        // empty page 1 (a refresh) clears the list.
        if (items == null || items.isEmpty()) {
            mNoPlacesText.setVisibility(View.VISIBLE);
            if (mNumberPage == 1)
                mListView.setAdapter(null);
            return;
        }

        // A new adapter for page 1 drops every earlier row; a later page appends to the existing
        // adapter.
        if (mAdapter != null && mNumberPage != 1) {
            mAdapter.addItems(items);
            
        } else {
            mAdapter = new StorePlacesListViewAdapter(mContext, items, false);
        }
        // Setting the adapter again moves the list back to the top, so the next line restores the
        // row recorded while scrolling.
        mListView.setAdapter(mAdapter);
        mListView.setSelection(visiblePosition);
    }


    @Override
    protected String getScreenName() {
        return TAG;
    }
}
