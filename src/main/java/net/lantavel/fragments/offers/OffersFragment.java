/*
 * Shows a paged, pull-to-refresh list of loyalty offers from the iClarity API, with subclasses
 * choosing the sort key, the offer type code and extra search criteria. Every load goes through
 * reload, which builds a fresh search and lets the subclass adjust it; getOffersRequest then adds
 * the location and type filters and sends the request. Scrolling to the bottom asks for the next
 * page, and a successful response either replaces the list on page 1 or appends to it. The scroll
 * listener and the request callbacks share the page number, the loaded and total counts, the
 * scroll position and a lock flag. Lifecycle and location callbacks trigger a reload from page 1.
 */
package net.lantavel.fragments.offers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.sdk.iclarity.co.uk.sdk.api.models.AwardType;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberOfferSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.sdk.iclarity.co.uk.sdk.api.models.RewardType;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.adapters.OffersListViewAdapter;
import net.lantavel.fragments.common.BaseContainerFragment;
import net.lantavel.fragments.common.LocationWarningFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.utils.AppState;
import net.lantavel.utils.helper.PermissionAssistant;
import net.lantavel.utils.helper.ServiceAccessibility;
import net.lantavel.utils.location.UtilLocation;
import net.lantavel.viewpagerhelpers.FragmentDataReloader;

public abstract class OffersFragment extends LocationWarningFragment implements FragmentDataReloader {
    private Context mContext;
    private ProgressBar mProgress;
    private ListView mListView;
    private TextView mNoOffersFound;
    private SwipeRefreshLayout mSwipeLayout;
    private IClarityApiClient mIClarityApi;
    private OffersListViewAdapter mOffersAdapter;

    /**
     * One-based index of the page last requested; the scroll listener raises it before a request,
     * and a failure lowers it again.
     */
    private int mNumberPage = 1;
    /**
     * Rows per page; together with the page number it gives mLoadedTotalCount.
     */
    private int mSizePage = 10;

    /**
     * Total matching offers reported by the last successful response; it is zero until then, which
     * also keeps the scroll listener from paging because 0 < 0 is false.
     */
    private long mTotalCount = 0;
    /**
     * Estimated rows loaded, computed as page times page size, so it can exceed the real count on
     * a short last page: with 25 offers, page 3 gives 30, which stops further paging.
     */
    private long mLoadedTotalCount = 0;

    /**
     * First visible row; it is updated on every scroll and restored after the adapter is set
     * again.
     */
    private int mVisiblePosition = 0;
    /**
     * True when no scroll-triggered page request is outstanding; it is cleared before such a
     * request and set back in both callbacks.
     */
    private boolean mLockFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        init(view);
        mContext = view.getContext();

        mListView = view.findViewById(R.id.listView);
        ((SearchView) view.findViewById(R.id.searchView)).setVisibility(View.GONE);

        (view.findViewById(R.id.offers_label_filter)).setVisibility(View.GONE);

        mProgress = view.findViewById(R.id.progress);
        mNoOffersFound = view.findViewById(R.id.nooffersfound);
        mIClarityApi = IClarityApiClient.getInstanceForApplication(mContext);

        // Hides any soft keyboard when the list is created.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);

        mSwipeLayout = view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, because the request shows mProgress
                // instead.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                reload(true);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mVisiblePosition = firstVisibleItem;
                // Paging starts only when the last row is on screen: with 10 rows, a first visible
                // row of 5 and 5 rows visible, 5 + 5 == 10.
                if (visibleItemCount > 0 && totalItemCount > 0) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // The lock stops repeated scroll events at the end of the list from asking
                        // for the same page twice.
                        if (mLoadedTotalCount < mTotalCount && mLockFlag) {
                            mLockFlag = false;
                            mProgress.setVisibility(View.VISIBLE);
                            // The page is bumped before the request, and success writes back the
                            // number it was asked for. Failure steps it back.
                            mNumberPage++;
                            reload(false);
                        }
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked offer goes as a parcelable under the "Offer" key to the detail
                // fragment, which the parent container pushes with zoom animations.
                Offer item = (Offer) mOffersAdapter.getItem(position);

                OffersSeeMoreFragment offersSeeMoreFragment = new OffersSeeMoreFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("Offer", item);
                offersSeeMoreFragment.setArguments(bundle);

                ((BaseContainerFragment) getParentFragment()).addFragment(offersSeeMoreFragment, true, R.anim.zoom_in, R.anim.zoom_out);
            }
        });
        return view;
    }

    protected void reload(boolean resetPageNumber){
        // Location and lifecycle callbacks may arrive while the fragment is not attached; no
        // request is sent then.
        if( !isAdded() ){
            return;
        }

        // A fresh criteria object is built on each call, so filters from a previous load never
        // carry over.
        LoyaltyMemberOfferSearch searchCriteria = new LoyaltyMemberOfferSearch(null, null, null,
                null, null, null, null,
                null, null, null, null,
                null, null, null, null,
                null, null);

        searchCriteria.setOnlyNotReachLimit(true);

            // A reset makes showOffers build a new adapter instead of appending.
            if (resetPageNumber) {
                mNumberPage = 1;
            }

        // The subclass hook runs before getOffersRequest, which then sets the location and the
        // award and reward type lists, overwriting any the hook put there.
        updateOffersSearchCriteria(searchCriteria);
        getOffersRequest(searchCriteria, getOfferSortKey(), getOfferTypeKey(), mNumberPage, mSizePage);
    }

    public abstract OfferSortKey getOfferSortKey();

    public abstract byte getOfferTypeKey();

    public abstract void updateOffersSearchCriteria(LoyaltyMemberOfferSearch searchCriteria);

    // Maps the offer type code to the award and reward type filters of the search
    public void setOfferType(LoyaltyMemberOfferSearch searchCriteria, byte offerType){
        // Both lists are always replaced, so a code with no case sends two empty lists.
        List<AwardType> awardTypes = new ArrayList<>();
        List<RewardType> rewardTypes = new ArrayList<>();

        switch (offerType){
            case 1:
                awardTypes.add(AwardType.Points);
                awardTypes.add(AwardType.PointsPerMoney);
                break;
            // Codes 3 and 2 share the same award types and differ only in their reward types.
            case 3:
                awardTypes.add(AwardType.Reward);
                awardTypes.add(AwardType.PrizeDraw);
                rewardTypes.add(RewardType.MoneyOff);
                rewardTypes.add(RewardType.PercentOff);
                break;
            case 2:
                awardTypes.add(AwardType.Reward);
                awardTypes.add(AwardType.PrizeDraw);
                rewardTypes.add(RewardType.Gift);
                break;
            case 5:
                awardTypes.add(AwardType.Information);
                break;
            case 4:
                awardTypes.add(AwardType.PrizeDraw);
                break;
            default:
                break;
        }
        searchCriteria.setAwardTypes(awardTypes);
        searchCriteria.setRewardTypes(rewardTypes);
    }

    private void getOffersRequest(final LoyaltyMemberOfferSearch offerSearchCriteria, final OfferSortKey offerSortKey, final byte offersTypeCode, final int numberPage, final int sizePage) {

        // Progress shows for every request, not only for scroll-triggered ones.
        mProgress.setVisibility(View.VISIBLE);
        fillLocationSearchCriteria(offerSearchCriteria);
        SortDirection sortDirection = getOffersSortDirection(offerSortKey);
        setOfferType(offerSearchCriteria, offersTypeCode);
        // The global loading flag is set here and cleared first thing in both callbacks.
        MyApplication.setLoading(true);
        // The request is asynchronous; numberPage and sizePage are captured so the callbacks can
        // tell which page answered.
        mIClarityApi.getLoyaltyMemberOffers(offerSearchCriteria, offerSortKey, offersTypeCode, sortDirection, numberPage, sizePage, new IClarityApiListener<PagedResult<Offer>>() {
            @Override
            public void success(PagedResult<Offer> response) {
                MyApplication.setLoading(false);

                // A page asked for before a reload went back to page 1 is stale: its rows would be
                // added after the new first page, so it is dropped and the reload's answer counts.
                if (numberPage != mNumberPage) {
                    return;
                }

                // This keeps the page counter in line with the request that actually finished.
                mNumberPage = numberPage;
                mLoadedTotalCount = numberPage * sizePage;
                // With page 2 of size 10 loaded (20) and a total of 25, the next bottom scroll
                // asks for page 3.
                mTotalCount = response.getTotalCount();

                // showOffers reads mNumberPage and mTotalCount, so both must be set before it
                // runs.
                showOffers(response.getData());

                if (mProgress != null)
                    mProgress.setVisibility(View.GONE);

                mSwipeLayout.setRefreshing(false);
                // Scroll paging is unlocked only after the rows are shown.
                mLockFlag = true;
            }

            @Override
            public void failure(String code, String reason) {
                MyApplication.setLoading(false);
                // A stale page's failure leaves the counter of the reload that replaced it alone.
                if (numberPage == mNumberPage) {
                    // A failed page 3 puts the counter back to 2, so the next bottom scroll asks
                    // for page 3 again.
                    mNumberPage = numberPage - 1;
                }
                Toast.makeText(mContext, reason, Toast.LENGTH_LONG).show();
                if (mProgress != null)
                    mProgress.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                mLockFlag = true;
            }
        });
    }

    private void fillLocationSearchCriteria(LoyaltyMemberOfferSearch offerSearchCriteria) {
        // When location is off the field is cleared; when it is on but no fix is stored, the field
        // stays as the fresh criteria left it.
        if (ServiceAccessibility.isLocationEnabled(getContext())) {
            Location location = IClarityAppSettings.getInstance().getLocation();
            UtilLocation.checkForLocationError(location, mContext);
            if (location != null) {
                // Only latitude and longitude are copied into the SDK location model.
                offerSearchCriteria.setLocation(new android.sdk.iclarity.co.uk.sdk.api.models.Location(location.getLatitude(), location.getLongitude()));
            }
        } else {
            offerSearchCriteria.setLocation(null);
        }
    }

    private SortDirection getOffersSortDirection(OfferSortKey offerSortKey) {
        SortDirection sortDirection = SortDirection.Asc;
        // Offers sorted by Started come in descending order; every other key sorts ascending.
        if (offerSortKey==OfferSortKey.Started) {
            sortDirection = SortDirection.Desc;
        }
        return sortDirection;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showOffers(List<Offer> offers) {

        // The empty label follows the server total, not the size of this page.
        if (mTotalCount > 0) {
            mNoOffersFound.setVisibility(View.INVISIBLE);
        } else {
            mNoOffersFound.setVisibility(View.VISIBLE);
        }

        // Page 1, whether a reset or the first load, replaces the whole list; later pages append.
        if (mOffersAdapter == null || mNumberPage == 1) {
            mOffersAdapter = new OffersListViewAdapter(mContext, offers);
        } else {
            mOffersAdapter.addItems(offers);
        }

        // The adapter is set again even when appending, which moves the list back to the top, so
        // the saved first visible row is restored.
        mListView.setAdapter(mOffersAdapter);
        mListView.setSelection(mVisiblePosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // The shared flag is cleared before reloading, so each raised flag triggers one reload.
        if (AppState.offersChange) {
            AppState.offersChange = false;
            reload();
        }
    }

    @Override
    public void onStart() {        
        super.onStart();

        // A reload on start happens only when location permission is held and the location manager
        // reports a state change.
        if(PermissionAssistant.hasLocationPermission(getContext()) && getAdvancedLocationManager().didLocationStateChange())
            reload();
    }

    @Override
    public void reload(){
        reload(true);
    }

    @Override
    public void onLocationEnabled() {
        super.onLocationEnabled();
    }

    @Override
    public void onLocationDisabled() {
        super.onLocationDisabled();
        // Reloading after location is disabled sends the search with its location cleared.
        reload();
    }

    @Override
    protected void onLocationFirstAppear(android.location.Location location) {
        // A first location fix leads to a fresh load from page 1, so the new location can be added
        // to the search.
        reload();
    }

    @Override
    protected void onLocationInaccessible() {
        // Learning that location is inaccessible also triggers a fresh load from page 1.
        reload();
    }

}
