/*
 * Shows the member's loyalty points history as a list that loads ten entries per page from
 * IClarityApiClient. onCreateView requests page 1, a swipe refresh requests page 1 again, and
 * reaching the bottom of the list requests the next page while more entries remain. Every request
 * goes through getPointsHistoryRequest, whose callbacks update the shared paging fields and hand
 * each page to showPointsHistory. lockFlag blocks further scroll-triggered requests until a
 * callback runs, and onDestroyView drops the listeners and context held for the view.
 */
package net.lantavel.fragments.membership;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.adapters.MembershipPointsHistoryAdapter;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.PointHistoryItem;
import net.lantavel.utils.Utils;

public class MembershipPointsHistoryFragment extends BaseFragment {
    private Context mContext;

    private final String TAG = MembershipPointsHistoryFragment.class.getSimpleName();
    private TextView noHistoryTxt;
    private ListView mListView;
    private ProgressBar mProgress;
    private SwipeRefreshLayout swipeLayout;

    private MembershipPointsHistoryAdapter adapter;
    IClarityApiClient iclarityApi;

    /**
     * Paging state shared by the scroll listener and the request callbacks: numberPage is the page
     * last requested or loaded, totalCount comes from the server, and loadedTotalCount is pages
     * loaded times page size.
     */
    int numberPage = 1;
    int sizePage = 10;
    long totalCount = 0;
    long loadedTotalCount = 0;
    /**
     * Updated on every scroll so showPointsHistory can put the same first row back on screen after
     * setAdapter resets the list.
     */
    int visiblePosition = 0;
    /**
     * True while no scroll-triggered page load is waiting for a response.
     */
    boolean lockFlag = true;

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points_history, container, false);

        MyApplication application = ((MyApplication) getActivity().getApplication());
        iclarityApi = IClarityApiClient.getInstanceForApplication(getContext());

        mContext = view.getContext();

        /** Init layout */
        noHistoryTxt = view.findViewById(R.id.nopointshistory);
        mListView = view.findViewById(R.id.listView);
        mProgress = view.findViewById(R.id.progress);
        swipeLayout = view.findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The request shows its own progress bar, so the pull spinner is hidden at once;
                // both callbacks also call setRefreshing(false).
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }

                numberPage = 1;
                getPointsHistoryRequest(numberPage, sizePage);
            }

        });

        /** Call api */
        // A recreated view starts again from page 1, so the list gets a new adapter instead of the
        // last page being added to the one kept from the old view.
        numberPage = 1;
        getPointsHistoryRequest(numberPage, sizePage);

        /** Scroll action */
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                visiblePosition = firstVisibleItem;
                // firstVisibleItem > 0 requires the list to have scrolled off its first row, so a
                // page that fits on screen never triggers more loading.
                if (firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0) {

                    // Example: 10 rows, first visible 4, 6 visible gives 4 + 6 == 10, so the
                    // bottom is reached; with totalCount 23 and loadedTotalCount 10, page 2 is
                    // requested.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && loadedTotalCount < totalCount && lockFlag) {
                        lockFlag = false;// lock this function, avoid loading data when scrolling;
                        numberPage++;
                        getPointsHistoryRequest(numberPage, sizePage);
                    }

                }
            }
        });

        return view;
    }

    /**
     * GET_POINTS_HISTORY
     */
    private void getPointsHistoryRequest(final int pageNumber, final int pageSize) {
        // Hidden again by whichever callback runs.
        mProgress.setVisibility(View.VISIBLE);
        iclarityApi.getLoyaltyMemberPoints(null, null, pageNumber, pageSize, new IClarityApiListener<PagedResult<PointHistoryItem>>() {
            @Override
            public void success(PagedResult<PointHistoryItem> pointHistoryItemPagedResult) {
                // Responses that arrive after the fragment is detached or its activity destroyed
                // are dropped without touching the views.
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    numberPage = pageNumber;
                    // Counts whole pages, so it can exceed the real total: page 3 of size 10 gives
                    // 30 when totalCount is 23, and the check 30 < 23 in onScroll then stops
                    // further loads.
                    loadedTotalCount = pageNumber * pageSize;
                    totalCount = pointHistoryItemPagedResult.getTotalCount();

                    if (totalCount == 0) {
                        // Show 'No Points History' text
                        noHistoryTxt.setVisibility(View.VISIBLE);
                    } else {
                        // Show points history
                        noHistoryTxt.setVisibility(View.GONE);
                        showPointsHistory(pointHistoryItemPagedResult.getData());
                    }

                    mProgress.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);

                    // Unlocking only after the page has been applied means a scroll cannot start
                    // the next page early.
                    lockFlag = true;
                }
            }

            @Override
            public void failure(String code, String reason) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    Toast.makeText(mContext, reason, Toast.LENGTH_LONG).show();
                    mProgress.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);

                    // The failed page is asked for again on the next scroll, unless a refresh has
                    // reset the page number meanwhile.
                    if (numberPage == pageNumber) {
                        numberPage = pageNumber - 1;
                    }
                    lockFlag = true;
                }
            }
        });
    }

    /**
     * The method JUST show points history
     */
    private void showPointsHistory(List<PointHistoryItem> pointHistoryItems) {
        // Page 1, from the first load or a refresh, replaces the whole list; later pages are
        // appended. numberPage was set by the success callback before this runs.
        if (adapter == null || numberPage == 1) {
            adapter = new MembershipPointsHistoryAdapter(mContext, pointHistoryItems);
        } else {
            adapter.addItems(pointHistoryItems);
        }
        // setAdapter resets the scroll position, so the saved first visible row is selected right
        // after.
        mListView.setAdapter(adapter);
        mListView.setSelection(visiblePosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter field outlives the view, so its context is cleared here; it is replaced by
        // the next page 1 load.
        mContext = null;
        if (adapter != null) {
            adapter.setContext(null);
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setOnScrollListener(null);
        }
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(null);
        }
    }
}
