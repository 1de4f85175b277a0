/*
 * Shows a paged list of YouTube videos fetched through YoutubeStore, keyed by a query and an order
 * that subclasses can override; the defaults are an empty query ordered by view count. The
 * fragment is the store's listener: each result replaces the adapter and scrolls back to the
 * position saved in the paging, while reaching the last row asks for the next page. mLockList
 * makes sure only one next-page request runs at a time. Pull-to-refresh asks the store for fresh
 * data, and tapping a row hands the video id to the hosting YoutubeChannelActivity, which also
 * supplies the YouTube API client.
 */
package net.lantavel.fragments.youtube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.api.services.youtube.YouTube;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.Activities.YoutubeChannelActivity;
import net.lantavel.R;
import net.lantavel.adapters.YoutubeListAdapter;
import net.lantavel.model.Paging;
import net.lantavel.model.YoutubeVideo;
import net.lantavel.utils.Utils;
import net.lantavel.utils.youtube.cache.YoutubeStore;

/**
 * A list of Youtube videos.
 */
public class YoutubeListFragment extends Fragment
        implements YoutubeStore.YoutubeStoreListener {

    private ListView mListView;
    private View mEmptyText;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a next-page request may start; cleared when one is sent and set again in
     * onFetchedNextPage.
     */
    private boolean mLockList = true;
    private YoutubeListAdapter mAdapter;
    /**
     * Set by updateCategory, cleared by clearCategory and read back through getSelectedCategory.
     */
    private String mCategory;
    private YoutubeStore mStore;
    private String mApiKey;
    private YouTube mYouTubeDataApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiKey = getResources().getString(R.string.google_api_key);
        // The store is created in onCreate, so the fragment must already be attached to a
        // YoutubeChannelActivity for getYoutubeApi to succeed.
        mStore = new YoutubeStore(this, getYoutubeApi(), mApiKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_youtube_videos, container, false);
        mListView = root.findViewById(R.id.videosListView);
        mProgressBar = root.findViewById(R.id.progress);
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_layout);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end is reached when the visible rows run up to the last one, e.g. first 15 +
                // visible 5 = total 20; the zero checks skip empty or not yet laid out lists.
                if (visibleItemCount > 0 && totalItemCount > 0) {
                    if (visibleItemCount + firstVisibleItem == totalItemCount) {
                        listEndReached(firstVisibleItem);
                    }
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    // The swipe spinner is stopped at once; loading progress is shown by
                    // mProgressBar through preLoading and postLoading instead.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                fetchFresh();
            }
        });

        mEmptyText = root.findViewById(R.id.emptyIndicator);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                // The cast assumes the host is a YoutubeChannelActivity, which opens its detail
                // view for this video id.
                String id = mAdapter.getItem(position).getId();
                ((YoutubeChannelActivity) getActivity()).openSeeMore(id);
            }
        });
        initView(root);
        fetch();
        return root;
    }

    /**
     * Called when the list is scrolled to its last item.
     */
    private void listEndReached(int firstVisibleItem) {
        if (mStore == null) {
            return;
        }
        Paging paging = mStore.getPaging(getQuery(), getOrder());
        if (paging == null) {
            return;
        }

        // A page is requested only when fewer videos are loaded than the total and no request is
        // in flight, e.g. 20 of 50 loaded. The first visible row is saved in the paging so the
        // rebuilt list can scroll back to it.
        if (paging.getLoadedTotalCount() < paging.getTotalCount() && mLockList) {
            mLockList = false;
            paging.setVisiblePosition(firstVisibleItem);
            mStore.fetchNextPage(getQuery(), getOrder());
        }
    }

    protected void fetch() {
        mStore.fetch(getQuery(), getOrder());
    }

    private void fetchFresh() {
        mStore.fetchFresh(getQuery(), getOrder());
    }

    public void updateCategory(String categoryId) {
        this.mCategory = categoryId;
        fetch();
    }

    protected void clearCategory() {
        mCategory = null;

        // The activity is told about the cleared filter only when it is a YoutubeChannelActivity.
        if (getActivity() != null && getActivity() instanceof YoutubeChannelActivity) {
            ((YoutubeChannelActivity) getActivity()).onFilterCleared();
        }
    }

    public String getSelectedCategory() {
        return mCategory;
    }

    @Override
    public void onFetched(Paging paging, List<YoutubeVideo> videos) {
        // Results arriving after the fragment is detached or its activity is destroyed are
        // dropped, because the views may no longer be usable.
        if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
            // A zero total gives an empty adapter and shows the empty indicator.
            if (paging.getTotalCount() > 0) {
                mEmptyText.setVisibility(View.GONE);
                this.mAdapter = new YoutubeListAdapter(getActivity(), videos);
                mListView.setAdapter(mAdapter);
                mListView.setSelection(paging.getVisiblePosition());
            } else {
                this.mAdapter = new YoutubeListAdapter(getActivity(), new ArrayList<YoutubeVideo>());
                mListView.setAdapter(mAdapter);
                mEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFetchedNextPage(Paging paging, List<YoutubeVideo> videos) {
        if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
            try {
                if (videos != null) {
                    // The adapter is rebuilt from the list passed in, and the saved position is
                    // restored so the list does not jump back to the top; a null list leaves the
                    // current adapter in place.
                    this.mAdapter = new YoutubeListAdapter(getActivity(), videos);
                    mListView.setAdapter(mAdapter);
                    mListView.setSelection(paging.getVisiblePosition());
                }
            } finally {
                // Unlocking in finally lets later scrolls request more pages even if rebuilding
                // the adapter throws.
                mLockList = true;
            }
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void preLoading() {
        // Called when the store begins a load; postLoading hides the spinner again, skipping that
        // when the fragment is no longer attached.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void postLoading() {
        if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void storeVisiblePosition() {
        if (mStore == null) {
            return;
        }
        Paging paging = mStore.getPaging(getQuery(), getOrder());
        if (paging == null) {
            return;
        }
        if (mListView != null) {
            // Saves the first visible row into the paging for the current query and order, so a
            // later onFetched for that key can scroll back to it.
            paging.setVisiblePosition(mListView.getFirstVisiblePosition());
        }
    }

    private YouTube getYoutubeApi() {
        if (null == mYouTubeDataApi) {
            // The API client comes from the host activity on first use and is kept for later
            // calls.
            mYouTubeDataApi = ((YoutubeChannelActivity) getActivity()).getYoutubeApi();
        }

        return mYouTubeDataApi;
    }

    @Override
    public void onDestroy() {
        // The position is saved before super.onDestroy, while mListView still reports it.
        storeVisiblePosition();
        super.onDestroy();
    }

    /**
     * Together with getQuery this is the key for fetches and paging lookups, so subclasses
     * overriding either get their own paging state.
     */
    protected String getOrder() {
        return "viewCount";
    }

    protected String getQuery() {
        return "";
    }

    /**
     * Hook called from onCreateView before the first fetch; it does nothing here.
     */
    protected void initView(View root) {

    }
}
