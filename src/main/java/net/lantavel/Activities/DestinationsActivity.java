/*
 * Shows a paged, searchable list of loyalty offers filtered by the destination kinds picked on the
 * previous screen, and opens a detail fragment when a row is tapped. Every load goes through
 * reload, which builds a fresh LoyaltyMemberOfferSearch, fills in the query text and label ids
 * through updateSearchCriteria, and hands it to getData for one page request. Loads restart from
 * page one in onStart, on search submit and on clearing the search, while scrolling to the last
 * row asks for the next page. The page number, counts, top row and lock flag are shared between
 * the scroll listener and the request callbacks, so one page request runs at a time and pages are
 * appended in order.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberOfferSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import net.lantavel.R;
import net.lantavel.adapters.OffersListViewAdapter;
import net.lantavel.fragments.offers.OffersSeeMoreFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.utils.BackButton;
import net.lantavel.utils.Utils;

public class DestinationsActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private BackButton mBackButton;
    private SearchView mSearchView;
    private ListView mListView;
    private OffersListViewAdapter mOffersListViewAdapter;
    private TextView mNoDestinationsFound;

    private Context mContext;
    private IClarityApiClient mIclarityApiClient;

    /**
     * 1-based page last requested; reload(true) puts it back to 1 and the scroll listener adds one
     * per extra page.
     */
    private int mPageNumber = 1;
    private final int mPageSize = 10;
    private long mTotalCount = 0;
    /**
     * Computed as page times page size, so it can exceed the real count on the last page: with 25
     * offers, page 3 gives 30, and 30 < 25 is false, so no further page is requested.
     */
    private long mTotalLoadedCount = 0;
    /**
     * Kept current by onScroll and used to restore the scroll position after the adapter is
     * reattached.
     */
    private int mVisiblePosition = 0;
    /**
     * True only while no page request is outstanding; it starts false and is first set by a
     * callback, so scrolling cannot start a load before the first response arrives.
     */
    private boolean mLockFlag = false;

    /**
     * Filled as a side effect of getSelectedLabels from the launching intent's extras.
     */
    private boolean isSpa, isWine, isBeach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens even though a search box is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_destinations);

        mIclarityApiClient = IClarityApiClient.getInstanceForApplication(this);
        mContext = this;

        mProgressBar = findViewById(R.id.progressBar);
        mBackButton = findViewById(R.id.buttonBack);
        mSearchView = findViewById(R.id.searchView);
        mListView = findViewById(R.id.listView);
        mNoDestinationsFound = findViewById(R.id.noDestinations);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initSearchView(mSearchView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mVisiblePosition = firstVisibleItem;
                if (visibleItemCount > 0 && totalItemCount > 0) {
                    // True once the last adapter row is on screen, e.g. rows 5 to 9 visible of 10
                    // gives 5 + 5 == 10.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (mTotalLoadedCount < mTotalCount) {
                            if (mLockFlag) {
                                // Clearing the lock before the request stops later scroll
                                // callbacks from requesting the same page while it runs; getData's
                                // callbacks set it back.
                                mLockFlag = false;
                                mProgressBar.setVisibility(View.VISIBLE);
                                mPageNumber++;
                                reload(false);
                            }
                        }
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                Offer offer = mOffersListViewAdapter.getItem(position);
                Fragment fragment;
                Bundle bundle;
                // The detail fragment is added on top of the list in seeMoreContainer instead of
                // replacing it, and goes on the back stack so Back removes it and shows the list
                // where it was.
                fragment = new OffersSeeMoreFragment();
                bundle = new Bundle();
                bundle.putParcelable("Offer", offer);
                fragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out, R.anim.zoom_in, R.anim.zoom_out);
                ft.add(R.id.seeMoreContainer, fragment, "DescriptionOffer");
                ft.addToBackStack("DescriptionOffer");
                ft.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so returning from another screen refetches
        // page one and scrolls back to the top.
        reload(true);
    }

    /**
     * Builds a comma-separated string from the selected flags' label strings; empty when no extras
     * are present or no flag is set.
     */
    private String getSelectedLabels() {
        ArrayList<String> labels = new ArrayList<>();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // getBoolean returns false for a missing key, so an absent flag counts as unselected.
            isSpa = extras.getBoolean("spa");
            isWine = extras.getBoolean("wine");
            isBeach = extras.getBoolean("beach");

            if (isSpa) {
                labels.add(getResources().getString(R.string.destinations_label_one));
            }

            if (isWine) {
                labels.add(getString(R.string.destinations_label_two));
            }

            if (isBeach) {
                labels.add(getString(R.string.destinations_label_three));
            }
        }

        // With two flags set this gives "labelOne, labelTwo", which updateSearchCriteria splits
        // on commas and trims.
        return TextUtils.join(", ", labels);
    }

    private void reload(boolean goToTop) {
        // A new criteria object with all-null fields is built for every load, so only what
        // updateSearchCriteria sets carries the current search.
        LoyaltyMemberOfferSearch offerSearchCriteria = new LoyaltyMemberOfferSearch(null, null, null,
                null, null, null, null, null, null, null,
                null, null, null, null, null, null, null);
        offerSearchCriteria.setOnlyNotReachLimit(true);
        if (goToTop) { //go to top of the list in case something was changed
            mPageNumber = 1;
        }
        updateSearchCriteria(offerSearchCriteria);
        getData(offerSearchCriteria, OfferSortKey.Created, (byte) 0, mPageNumber, mPageSize);
    }

    private void updateSearchCriteria(LoyaltyMemberOfferSearch offerSearchCriteria) {
        // A null query is sent as empty; otherwise surrounding spaces are trimmed, so " spa " is
        // sent as "spa".
        if (mSearchView != null && mSearchView.getQuery() != null) {
            offerSearchCriteria.setQuery(mSearchView.getQuery().toString().trim());
        } else {
            offerSearchCriteria.setQuery("");
        }

        Integer[] labelIds = null;
        // An empty label string leaves labelIds null. Otherwise each comma-separated part is
        // trimmed and read with Integer.parseInt, so every selected label resource must hold an
        // integer, since parseInt throws NumberFormatException on anything else.
        if (!getSelectedLabels().equals("")) {
            String[] splitted = getSelectedLabels().split(",");
            labelIds = new Integer[splitted.length];
            for (int i = 0; i < splitted.length; i++) {
                labelIds[i] = Integer.parseInt(splitted[i].trim());
            }
        }
        offerSearchCriteria.setLabelIds(labelIds);
        offerSearchCriteria.setIgnoreTarget(false);
    }

    private void getData(LoyaltyMemberOfferSearch offerSearchCriteria, OfferSortKey offerSortKey, byte offerTypeKey, final int currentPage, final int pageSize) {
        mProgressBar.setVisibility(View.VISIBLE);
        mNoDestinationsFound.setVisibility(View.GONE);
        mIclarityApiClient.getLoyaltyMemberOffers(offerSearchCriteria, offerSortKey, offerTypeKey, SortDirection.Desc, currentPage, pageSize, new IClarityApiListener<PagedResult<Offer>>() {
            @Override
            public void success(PagedResult<Offer> offerPagedResult) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }

                // When mPageNumber is 1 or no adapter exists yet, a new adapter replaces all rows;
                // otherwise the page is appended to the current rows.
                if (mOffersListViewAdapter != null && mPageNumber != 1) {
                    mOffersListViewAdapter.addItems(offerPagedResult.getData());
                } else {
                    mOffersListViewAdapter = new OffersListViewAdapter(mContext, offerPagedResult.getData());
                }
                // The adapter is reattached even after appending, so the list is restored with
                // setSelection to the row last seen at the top; a reload from page one starts at
                // the top.
                mListView.setAdapter(mOffersListViewAdapter);
                mListView.setSelection(currentPage == 1 ? 0 : mVisiblePosition);

                // With page 2 of size 10 and a total of 34, loaded becomes 20, so reaching the end
                // of the list asks for page 3.
                mPageNumber = currentPage;
                mTotalLoadedCount = currentPage * pageSize;
                mTotalCount = offerPagedResult.getTotalCount();
                mLockFlag = true;

                // This uses the server's total, so the message appears only when the whole search
                // matches nothing, not when a later page comes back empty.
                if (offerPagedResult.getTotalCount() == 0) {
                    mNoDestinationsFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(String code, String reason) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
                // A failed request also shows the empty message, and the page number and lock are
                // reset so scrolling can retry the same page.
                mNoDestinationsFound.setVisibility(View.VISIBLE);
                // A failed page 3, for example, leaves 2, and the next end-of-list scroll
                // increments it back to 3.
                mPageNumber = currentPage - 1;
                mLockFlag = true;
            }
        });
    }

    private void initSearchView(SearchView searchView) {
        mSearchView.clearFocus();
        // The submit button is shown and the field stays expanded instead of collapsing to an
        // icon.
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(new SearchViewTextListener());

        // Each inner icon of the SearchView is tinted grey with SRC_ATOP, which keeps the icon's
        // shape and replaces its colour.
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setColorFilter(DestinationsActivity.this.getResources().getColor(R.color.grey), android.graphics.PorterDuff.Mode.SRC_ATOP);

        ImageView clearButton = searchView.findViewById(R.id.search_close_btn);
        clearButton.setColorFilter(DestinationsActivity.this.getResources().getColor(R.color.grey), android.graphics.PorterDuff.Mode.SRC_ATOP);
        // With this listener on the close button, clearing the field also reloads page one with
        // the emptied query and hides the keyboard.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.clearSearchView(mSearchView, false);
                reload(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        ImageView submit = searchView.findViewById(R.id.search_go_btn);
        submit.setColorFilter(DestinationsActivity.this.getResources().getColor(R.color.grey), android.graphics.PorterDuff.Mode.SRC_ATOP);

        ImageView magIcon = searchView.findViewById(R.id.search_mag_icon);
        magIcon.setColorFilter(DestinationsActivity.this.getResources().getColor(R.color.grey), android.graphics.PorterDuff.Mode.SRC_ATOP);
        searchView.setQueryHint(getString(R.string.search));
        AutoCompleteTextView textView = searchView.findViewById(R.id.search_src_text);

        textView.setTextColor(getResources().getColor(R.color.grey));
        textView.setHintTextColor(getResources().getColor(R.color.grey));
    }

    private class SearchViewTextListener implements SearchView.OnQueryTextListener {

        public boolean onQueryTextChange(String newText) {
            // Typing alone starts no search; only submit reloads.
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            // The new query is read back from mSearchView in updateSearchCriteria; returning false
            // leaves the SearchView's own submit handling in place.
            reload(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return false;
        }
    }

}
