/*
 * Shows the member's active rewards ten at a time in a list that grows as the user scrolls to its
 * end and starts again from page one on a swipe refresh or reload. onCreateView wires the views
 * and listeners, then calls reload, which resets the scroll position and asks getRewards for page
 * 1. getRewards sends the request; on success it records the page number and the server total,
 * then showRewards either replaces the adapter (page 1) or appends rows. mLockFlag is cleared when
 * a next-page request goes out and set again by either callback. onDestroyView drops the context,
 * API client and listeners, so reload does nothing once the view is gone.
 */
package net.lantavel.fragments.membership.rewards;

import android.content.Context;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.RewardSearchCriteria;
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

import net.lantavel.R;
import net.lantavel.adapters.RewardsListViewAdapter;
import net.lantavel.fragments.common.BaseContainerFragment;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.Reward;
import net.lantavel.utils.Utils;
import net.lantavel.viewpagerhelpers.FragmentDataReloader;

/**
 * Paged, refreshable list of the member's rewards that are not used yet; a row opens the reward's
 * detail screen in the parent container.
 */
public class ActiveRewardsFragment extends BaseFragment implements FragmentDataReloader {

    public static final String TAG = "ActiveRewardsFragment";

    private Context mContext;
    private ProgressBar mProgress;
    private ListView mListView;
    private TextView mNoRewardsFound;
    private SwipeRefreshLayout mSwipeLayout;
    private RewardsListViewAdapter mAdapter;
    private IClarityApiClient mApi;

    /**
     * The last page that loaded successfully, not the one requested; times mPageSize it gives how
     * many rows should already be in the list.
     */
    private int mPageNumber = 1;
    private final int mPageSize = 10;
    /**
     * Server total used to stop paging: with page 2 loaded and a total of 25, 2 * 10 = 20 < 25, so
     * page 3 is fetched; after it, 30 >= 25 and no more requests go out.
     */
    private long mTotalCount = 0;
    /**
     * reload sets it to 0 before asking for page 1, and showRewards scrolls to it whenever it sets
     * a new adapter.
     */
    private int mVisiblePosition = 0;
    /**
     * True while no next-page request is pending.
     */
    private boolean mLockFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_rewards, container, false);
        mContext = view.getContext();
        mApi = IClarityApiClient.getInstanceForApplication(mContext);

        mListView = view.findViewById(R.id.listView);
        mProgress = view.findViewById(R.id.progress);
        mNoRewardsFound = view.findViewById(R.id.noDataFound);
        mNoRewardsFound.setText(R.string.no_active_rewards_found);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The progress bar shows the load instead of the swipe spinner.
                mSwipeLayout.setRefreshing(false);
                reload();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Because the check below needs firstVisibleItem > 0, the next page is only asked
                // for once the list has been scrolled off its first row.
                mVisiblePosition = firstVisibleItem;
                // The next page is asked for when the last row shows, once per request, while
                // fewer rows are loaded than the server total.
                if (firstVisibleItem > 0 && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount == totalItemCount
                        && (long) mPageNumber * mPageSize < mTotalCount && mLockFlag) {
                    mLockFlag = false;
                    // mPageNumber moves to the new page only when the request succeeds, so a page
                    // that failed is asked for again on the next scroll to the end.
                    getRewards(mPageNumber + 1);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter is set whenever rows exist, since rows only come from showRewards.
                Reward reward = (Reward) mAdapter.getItem(position);
                ((BaseContainerFragment) getParentFragment()).addFragment(RewardSeeMoreFragment.newInstance(reward), true, R.anim.zoom_in, R.anim.zoom_out);
            }
        });

        // mApi was set just above, so this first load goes ahead.
        reload();
        return view;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * Loads the list again from its first page.
     */
    @Override
    public void reload() {
        // mApi is null before onCreateView and after onDestroyView, so a reload that comes then
        // does nothing.
        if (mApi == null) {
            return;
        }
        mVisiblePosition = 0;
        getRewards(1);
    }

    private void getRewards(final int pageNumber) {
        // The spinner shows for every page, the first and the later ones.
        mProgress.setVisibility(View.VISIBLE);
        // Only the rewards the member can still use: the flag goes to the server as its onlyActive
        // filter. No store or retailer narrows the list.
        mApi.getLoyaltyMemberRewards(new RewardSearchCriteria(null, null), true, pageNumber, mPageSize, new IClarityApiListener<PagedResult<Reward>>() {
            @Override
            public void success(PagedResult<Reward> result) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    // Set before showRewards, which tests it to choose between replacing and
                    // appending rows.
                    mPageNumber = pageNumber;
                    mTotalCount = result.getTotalCount();
                    showRewards(result.getData());
                    // Uses the server total, so the notice shows only when the member has no
                    // active reward at all, not when one page comes back empty.
                    mNoRewardsFound.setVisibility(mTotalCount == 0 ? View.VISIBLE : View.GONE);
                    mProgress.setVisibility(View.GONE);
                    mLockFlag = true;
                }
            }

            @Override
            public void failure(String errorCode, String reason) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    Toast.makeText(mContext, reason, Toast.LENGTH_LONG).show();
                    mProgress.setVisibility(View.GONE);
                    mLockFlag = true;
                }
            }
        });
    }

    private void showRewards(List<Reward> rewards) {
        // The first page replaces the rows (a redeemed reward drops out), later pages are added.
        if (mAdapter == null || mPageNumber == 1) {
            // A new adapter also drops the rows of any later pages, so a refresh starts over at
            // ten rows.
            mAdapter = new RewardsListViewAdapter(mContext, rewards);
            mListView.setAdapter(mAdapter);
            mListView.setSelection(mVisiblePosition);
        } else {
            mAdapter.addItems(rewards);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, reload returns early, the adapter no longer holds the context, and the list
        // and swipe layout no longer call back into this fragment.
        mContext = null;
        mApi = null;
        if (mAdapter != null) {
            mAdapter.setContext(null);
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setOnScrollListener(null);
        }
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(null);
        }
    }
}
