/*
 * Base for lists of prize draws loaded ten per page from IClarityApiClient; each subclass chooses
 * through activePrizeDraws() which draws the API is asked for. onCreateView requests page 1, a
 * swipe refresh reloads page 1, and reaching the last row requests the next page while totalCount
 * is not yet covered. The callbacks of getPrizeDrawRewards update the shared paging fields and
 * pass each page to showPrizeDrawRewards. Tapping a row opens that draw's detail screen inside the
 * parent container fragment, and onDestroyView releases the listeners and context tied to the
 * view.
 */
package net.lantavel.fragments.membership.prizedraw;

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

import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.adapters.PrizeDrawListViewAdapter;
import net.lantavel.fragments.common.BaseContainerFragment;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.PrizeDraw;
import net.lantavel.utils.Utils;

public abstract class PrizeDrawsFragment extends BaseFragment {

    /**
     * Names this base class, so every subclass reports the same screen name through getScreenName.
     */
    private final String TAG = PrizeDrawsFragment.class.getSimpleName();

    private Context mContext;
    private ProgressBar mProgress;
    private ListView mListView;
    private PrizeDrawListViewAdapter adapter;

    private SwipeRefreshLayout mSwipeLayout;
    private IClarityApiClient mApi;
    private TextView mNoPrizeDrawsFound;

    /**
     * Paging state shared by the scroll listener and the request callbacks; numberPage is the page
     * last requested or loaded, and loadedTotalCount is pages times page size.
     */
    int numberPage = 1;
    int sizePage = 10;
    long totalCount = 0;
    long loadedTotalCount = 0;
    /**
     * Kept by onScroll so showPrizeDrawRewards can restore the first visible row after setAdapter.
     */
    int visiblePosition = 0;
    /**
     * True while no scroll-triggered load is waiting; cleared in onScroll and set again by either
     * callback.
     */
    boolean lockFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_rewards, container, false);

        MyApplication application = ((MyApplication) getActivity().getApplication());
        mContext = view.getContext();

        mListView = view.findViewById(R.id.listView);
        mProgress = view.findViewById(R.id.progress);
        mNoPrizeDrawsFound = (TextView)view.findViewById(R.id.noDataFound);
        // The empty-state view's text is set in code, so this layout's noDataFound view shows the
        // prize-draw message.
        mNoPrizeDrawsFound.setText(getResources().getString(R.string.no_prize_draws_found));
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The progress bar shows the load instead of the pull spinner; the callbacks also
                // stop the spinner.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }

                numberPage = 1;
                getPrizeDrawRewards(numberPage, sizePage);
            }
        });

        // Must be set before the first getPrizeDrawRewards call below, which uses mApi.
        mApi = IClarityApiClient.getInstanceForApplication(mContext);
        // A recreated view starts again from page 1, so the list gets a new adapter instead of the
        // last page being added to the one kept from the old view.
        numberPage = 1;
        getPrizeDrawRewards(numberPage, sizePage);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                visiblePosition = firstVisibleItem;
                // Nothing loads until the list has scrolled past its first row.
                if (firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0) {
                    // Example: first visible 5, 5 visible, 10 rows gives 5 + 5 == 10; with
                    // loadedTotalCount 10 and totalCount 17, page 2 is requested.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && loadedTotalCount < totalCount && lockFlag) {
                        lockFlag = false;// lock this function, avoid loading data when scrolling
                        numberPage++;
                        getPrizeDrawRewards(numberPage, sizePage);
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes the adapter's current rows, appended pages included; the parent
                // fragment must be a BaseContainerFragment or the cast throws ClassCastException.
                PrizeDraw item = (PrizeDraw) adapter.getItem(position);
                ((BaseContainerFragment) getParentFragment()).addFragment(PrizeDrawSeeMoreFragment.newInstance(item), true, R.anim.zoom_in, R.anim.zoom_out);
            }
        });

        return view;
    }

    /**
     * Read anew for every page request and passed as the first argument of the API call.
     */
    public abstract boolean activePrizeDraws();

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * numberPage changes only in the callbacks: success stores pageNumber, and failure rolls it
     * back to pageNumber - 1 unless a refresh changed it meanwhile.
     */
    public void getPrizeDrawRewards(final int pageNumber, final int pageSize) {
        mProgress.setVisibility(View.VISIBLE);
        mApi.getPrizeDrawRewards(activePrizeDraws(), pageNumber, pageSize, new IClarityApiListener<PagedResult<PrizeDraw>>(){
            @Override
            public void success(PagedResult<PrizeDraw> prizeDrawPagedResult) {
                // Late responses after detach or activity destruction are ignored, leaving the
                // views untouched.
                if(isAdded() && !Utils.isActivityDestroyed(getContext())){
                    numberPage = pageNumber;
                    // Counts whole pages: page 2 of size 10 gives 20 even when totalCount is 14,
                    // which makes 20 < 14 false in onScroll and ends paging.
                    loadedTotalCount = pageNumber * pageSize;
                    totalCount = prizeDrawPagedResult.getTotalCount();

                    if(totalCount == 0){
                        mNoPrizeDrawsFound.setVisibility(View.VISIBLE);
                    }else {
                        showPrizeDrawRewards(prizeDrawPagedResult.getData());
                        // INVISIBLE hides the message but keeps its space in the layout.
                        mNoPrizeDrawsFound.setVisibility(View.INVISIBLE);
                    }
                    mProgress.setVisibility(View.GONE);
                    mSwipeLayout.setRefreshing(false);
                    // Released only after the page is shown, so onScroll cannot start another page
                    // meanwhile.
                    lockFlag = true;
                }
            }

            @Override
            public void failure(String code, String reason) {
                if(isAdded() && !Utils.isActivityDestroyed(getContext())){
                    Toast.makeText(mContext, reason, Toast.LENGTH_LONG).show();
                    mProgress.setVisibility(View.GONE);
                    mSwipeLayout.setRefreshing(false);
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


    private void showPrizeDrawRewards(List<PrizeDraw> prizeDrawRewards) {
        // Page 1, from the first load or a refresh, replaces the list; other pages are appended to
        // the existing adapter.
        if (adapter == null || numberPage == 1) {
            adapter = new PrizeDrawListViewAdapter(mContext, prizeDrawRewards);
        } else {
            adapter.addItems(prizeDrawRewards);
        }
        // setAdapter returns the list to the top, so the row saved by onScroll is selected again.
        mListView.setAdapter(adapter);
        mListView.setSelection(visiblePosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter field survives the view, so its context is cleared; the next page 1 load
        // builds a new adapter.
        mContext = null;
        if (adapter != null) {
            adapter.setContext(null);
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setOnScrollListener(null);
        }

        if(mSwipeLayout != null){
            mSwipeLayout.setOnRefreshListener(null);
        }
    }
}
