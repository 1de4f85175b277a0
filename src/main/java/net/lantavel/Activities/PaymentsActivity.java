/*
 * Shows the user's orders as a paged list that grows as the user scrolls. getOrdersRequest fetches
 * one page from the IClarity client; its success callback records the page number, a count of
 * loaded items and the server's total, then showOrders either replaces the adapter for page 1 or
 * appends to it. The scroll listener asks for the next page when the last row is visible and fewer
 * items are loaded than the total, and mLockFlag blocks another scroll-triggered request until the
 * current one returns. Pull-to-refresh starts again from page 1.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.lantavel.R;
import net.lantavel.adapters.OrdersListViewAdapter;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Order;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.utils.BackButton;
import net.lantavel.utils.Utils;

public class PaymentsActivity extends BaseActivity {
    private ListView mOrdersList;
    int mPageNumber = 1 ;
    int mPageSize = 10;
    long mTotalCount = 0;
    /**
     * Counts whole pages, not rows: after page 3 of size 10 it is 30 even if the server holds 25,
     * and since 30 is not below 25 no further page is requested.
     */
    int mLoadedTotalCount = 0;
    /**
     * First visible row from the last scroll event, used to restore the position after the adapter
     * is set again.
     */
    int mVisiblePosition = 0;
    /**
     * True when another page may be requested; cleared when a scroll-triggered request starts and
     * set again in both callbacks.
     */
    boolean mLockFlag = true;
    private IClarityApiClient mIClarityApiClient;
    private OrdersListViewAdapter mOrdersListViewAdapter;
    private ProgressBar mProgressBar;
    private TextView mNoOrdersFound;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BackButton mBackButton;

    public static Intent getIntent(Context context){
        Intent intent = new Intent(context, PaymentsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        mIClarityApiClient = IClarityApiClient.getInstanceForApplication(PaymentsActivity.this);

        mBackButton = findViewById(R.id.buttonBack);
        mOrdersList = findViewById(R.id.ordersList);
        mNoOrdersFound = findViewById(R.id.noOrdersFound);
        mProgressBar = findViewById(R.id.progress);
        mSwipeRefreshLayout = findViewById(R.id.swipe_layout);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the progress bar shown by getOrdersRequest
                // marks the load instead.
                if(mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Resetting to page 1 makes showOrders build a new adapter, so the refreshed list
                // replaces the old rows.
                mPageNumber = 1;
                getOrdersRequest(mPageNumber, mPageSize);
            }
        });
        // Loads the first page as soon as the screen is created.
        getOrdersRequest(mPageNumber, mPageSize);

        mOrdersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mVisiblePosition = firstVisibleItem;
                // Fires only when the last row is on screen; the checks on zero counts skip calls
                // made while the list is empty.
                if(visibleItemCount > 0 && totalItemCount > 0 && (firstVisibleItem+visibleItemCount) == totalItemCount) {
                    if(mLoadedTotalCount < mTotalCount && mLockFlag == true) {
                        mLockFlag = false;
                        mProgressBar.setVisibility(View.VISIBLE);
                        mPageNumber += 1;
                        getOrdersRequest(mPageNumber, mPageSize);
                    }
                }
            }
        });
    }

    private void getOrdersRequest(final int pageNumber, final int pageSize) {
        mProgressBar.setVisibility(View.VISIBLE);
        mIClarityApiClient.getOrders(pageNumber, pageSize, new IClarityApiListener<PagedResult<Order>>() {
            @Override
            public void success(PagedResult<Order> orderPagedResult) {
                // A reply can arrive after the activity is destroyed; returning early avoids
                // touching its views.
                if(Utils.isActivityDestroyed(PaymentsActivity.this)){
                    return;
                }
                // Taken from the request's own page, so it matches what was actually loaded.
                mPageNumber = pageNumber;
                mLoadedTotalCount =  pageNumber * pageSize;
                mTotalCount = orderPagedResult.getTotalCount();

                // With a total of zero only the placeholder is shown and the list is left
                // unchanged.
                if(mTotalCount == 0){
                    mNoOrdersFound.setVisibility(View.VISIBLE);
                }else{
                    mNoOrdersFound.setVisibility(View.GONE);
                    showOrders(orderPagedResult.getData());
                }
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                // Unlocking here lets the next scroll to the end request the following page.
                mLockFlag = true;
            }

            @Override
            public void failure(String code, String message) {
                if(Utils.isActivityDestroyed(PaymentsActivity.this)){
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                // The page was not loaded, so the next scroll to the end asks for it again.
                mPageNumber = pageNumber - 1;
                mLockFlag = true;
                Toast.makeText(PaymentsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showOrders(List<Order> listOrder){
        // Page 1, from the first load or a refresh, replaces the list; later pages are appended to
        // the existing adapter.
        if(mOrdersListViewAdapter == null || mPageNumber == 1) {
            mOrdersListViewAdapter = new OrdersListViewAdapter(PaymentsActivity.this, listOrder);
        }else{
            mOrdersListViewAdapter.addItems(listOrder);
        }
        // Setting the adapter again scrolls the list to the top, so setSelection returns to the
        // row saved in mVisiblePosition.
        mOrdersList.setAdapter(mOrdersListViewAdapter);
        mOrdersList.setSelection(mVisiblePosition);
    }
}
