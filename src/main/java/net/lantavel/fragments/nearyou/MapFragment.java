/*
 * Shows points of interest on a Google map, reloading them for the visible viewport whenever the
 * camera moves. Each load asks the API client for a count and then, depending on that count and
 * the zoom, fetches either clustered or plain results, loads marker icons, and replaces the
 * markers through the shared MarkerManager. A lock flag set by preExecute and cleared by
 * postExecute spans the count request and the follow-up request. Keyword search (SearchDialog),
 * region filtering (TreeFilterDialog with GeoShapeManager) and a single-retailer mode change the
 * criteria, and shouldRezoom asks the next load to fit the camera to its results. Subclasses
 * adjust the layout, labels and map setup through protected hooks.
 */
package net.lantavel.fragments.nearyou;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.sdk.iclarity.co.uk.sdk.api.models.GeoFilter;
import android.sdk.iclarity.co.uk.sdk.api.models.GeoPoint;
import android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterestSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.PointSortKey;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSearchCriteria;
import android.sdk.iclarity.co.uk.sdk.api.models.StoreSortKey;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lantavel.Activities.BaseActivity;
import net.lantavel.Activities.MarkerInformationActivity;
import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.dialogs.SearchDialog;
import net.lantavel.dialogs.TreeFilterDialog;
import net.lantavel.fragments.common.BaseContainerFragment;
import net.lantavel.fragments.common.LocationWarningFragment;
import net.lantavel.fragments.offers.OffersByStoreFragment;
import net.lantavel.iClarityApi.Count;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.PlaceStore;
import net.lantavel.iClarityApi.PoiClusteredResult;
import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.map.CustomMarkerIconLoader;
import net.lantavel.map.InfoWindowAdapter;
import net.lantavel.map.InfoWindowViewHolder;
import net.lantavel.map.MarkerManager;
import net.lantavel.map.PoiMarkerRenderer;
import net.lantavel.utils.ChangeLanguageCulture;
import net.lantavel.utils.ImageViewCustomAspectRatio;
import net.lantavel.utils.MapWrapperLayout;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.Utils;
import net.lantavel.utils.helper.FragmentAssistant;
import net.lantavel.utils.location.AdvancedLocationManager;
import net.lantavel.utils.tasks.HtmlDescriptionRenderTask;
import net.lantavel.viewpagerhelpers.FragmentDataReloader;

/**
 * Acts as the map's ready, camera, marker, info-window, location, geo-shape and tree-filter
 * callback, so most entry points are listener methods invoked by those components.
 */
public class MapFragment extends LocationWarningFragment implements OnMapReadyCallback, FragmentDataReloader, MarkerManager.OnItemClickListener<PointOfInterest>, AdvancedLocationManager.OnFirstLocationUpdate, InfoWindowViewHolder.InfoWindowClickListener, GoogleMap.OnCameraChangeListener,
        View.OnClickListener, GeoShapeManager.GeoShapeManagerListener, TreeFilterDialog.TreeFilterListener {
    public static final String SEARCH_CRITERIA = "searchCriteria";
    /**
     * Request code that ties the SearchDialog started with setTargetFragment to the matching case
     * in onActivityResult.
     */
    private static final int SEARCH_DIALOG = 27;

    private static final String REQUIRED_FIELDS = "data(id,colour,latitude,longitude,logoUrl,storeId)";

    /**
     * Page size for the store and point-of-interest list requests; each request asks for page 1
     * only.
     */
    private static final int ELASTIC_SEARCH_LIMIT = 10000;
    private final String TAG = MapFragment.class.getSimpleName();

    /**
     * When true, the next list or cluster load drops the viewport filter and then fits the camera
     * to the returned points; each load completion resets it to false.
     */
    protected boolean shouldRezoom = false;
    private IClarityApiClient mApi;
    private GoogleMap mMap;
    private MarkerManager<PointOfInterest> mMarkerManager;
    private InfoWindowAdapter mInfoWindowAdapter;
    private MapWrapperLayout mMapWrapperLayout;
    private AdvancedLocationManager mAdvLocationManager;
    private View mLoadingView;
    private View mSearchButton;
    private View mKeywordIndicator;
    private View mSearchByRegionButton;
    private View mSearchByRegionIndicator;
    /**
     * True while a region is selected in the tree filter; it suppresses the automatic camera fits
     * in showAllPOIs and zoomToCountry.
     */
    private boolean mIsGeoShapeEnabled = false;
    private GeoShapeManager mGeoShapeManager;

    private String mSearchWord;

    private boolean mLockFlag = false;
    private Location mUserLocation = null;
    /**
     * Set when loadPointOfInterest places one marker on its own; addToMap then merges the next
     * batch without clearing that marker and resets this to null.
     */
    private Marker mSingleLoadedMarker = null;
    /**
     * Bounds of the most recent rezoom result, computed just before showAllPOIs reads them.
     */
    private LatLngBounds newBounds;
    /**
     * Set by loadPointsOfInterestByRetailer; it keeps the region button hidden when geo shapes
     * finish loading.
     */
    private boolean isRetailer = false;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final MyApplication app = (MyApplication) getActivity().getApplication();
        mAdvLocationManager = ((BaseActivity) getActivity()).getAdvLocationManager();
        SessionProvider sp = new SessionProvider(getContext());
        // The saved locale is applied before the view is inflated, so strings resolved during
        // inflation use the chosen language.
        ChangeLanguageCulture.changeLang(getContext(), sp.getLocale());
        mApi = IClarityApiClient.getInstanceForApplication(getContext());

        return initView(inflater, container);
    }

    @Override
    public void onStart() {

        super.onStart();
        // Before the map is ready this is skipped; onMapReady enables the warning updates itself
        // once the map exists.
        if (isMapReady()) {
            enableLocationWarningUpdate();
        }
    }

    protected View initView(@NonNull final LayoutInflater inflater, final ViewGroup container) {
        final View rootView = inflater.inflate(getLayoutRes(), container, false);

        // The map is a child fragment declared in the layout; the GoogleMap arrives asynchronously
        // in onMapReady, so every field that depends on mMap stays null until then.
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(getMapFragmentIdRes());
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        mMapWrapperLayout = rootView.findViewById(getMapWrapperIdRes());
        mLoadingView = rootView.findViewById(getLoadingViewIdRes());
        // The loading view starts hidden; preExecute and postExecute toggle it.
        mLoadingView.setVisibility(View.GONE);

        mSearchButton = rootView.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);

        mSearchByRegionButton = rootView.findViewById(R.id.search_by_region_button);
        mSearchByRegionButton.setOnClickListener(this);
        mKeywordIndicator = rootView.findViewById(R.id.searchKeywordIndicator);
        mSearchByRegionIndicator = rootView.findViewById(R.id.searchByRegionIndicator);

        init(rootView);

        return rootView;
    }

    protected String getTrackerTag() {
        return TAG;
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // The order matters: the marker manager and the wrapper layout must exist before the info
        // window adapter, which is built around the wrapper, and before setupMap and the geo shape
        // manager run.
        mMap = map;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
        initMarkerManager();

        // The wrapper receives the map and a 59dp value converted to pixels for the current screen
        // density.
        mMapWrapperLayout.init(mMap, (int) Utils.convertDpToPixel(59f, getContext()));

        mInfoWindowAdapter = new InfoWindowAdapter(getContext(), mApi, mMapWrapperLayout);
        mInfoWindowAdapter.setInfoWindowClickListener(this);
        mMap.setInfoWindowAdapter(mInfoWindowAdapter);

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        setupMap(true);

        mGeoShapeManager = new GeoShapeManager(getContext(), mMap, this);
        mGeoShapeManager.loadGeoShapes();

        enableLocationWarningUpdate();
    }

    private void setupMap() {
        setupMap(false);
    }

    /**
     * Turns the blue my-location layer on or off to match current location access, then passes
     * both flags to the subclass hook. It returns early until the map is ready.
     */
    private void setupMap(boolean initialSetup) {
        if (mMap == null) {
            return;
        }

        final boolean isLocationAccessible = isLocationAccessible();
        if (isLocationAccessible) {
            mMap.setMyLocationEnabled(true);
        } else {
            mMap.setMyLocationEnabled(false);
        }

        setupMap(isLocationAccessible, initialSetup);
    }

    /**
     * Empty hook for subclasses. initialSetup is true only for the call made from onMapReady.
     */
    protected void setupMap(boolean isLocationAccessible, boolean initialSetup) {
        // hook methods
    }

    @Override
    protected void onLocationFirstAppear(final Location location) {
    }

    @Override
    protected void onLocationInaccessible() {
    }

    private void initMarkerManager() {
        // Marker clicks go to the manager, which reports item and cluster clicks back through
        // onItemClick and onClusterItemClick.
        mMarkerManager = new MarkerManager<>(mMap, new PoiMarkerRenderer(getActivity()));
        mMarkerManager.setOnItemClickListener(this);
        mMap.setOnMarkerClickListener(mMarkerManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the map reference makes later async callbacks that check mMap (camera helpers,
        // listener re-enabling) do nothing.
        if (mMap != null) {
            mMap = null;
        }
        if (mGeoShapeManager != null) {
            mGeoShapeManager.destroy();
        }
        // The callbacks of a load still running drop its reply once the fragment is gone, so its
        // lock and the loading state are released here.
        if (mLockFlag) {
            postExecute();
        }
    }

    @Override
    public void onLocationDisabled() {
        super.onLocationDisabled();
        // Location access changed, so the my-location layer is refreshed without the initial-setup
        // flag.
        setupMap();
    }

    @Override
    public void onLocationEnabled() {
        super.onLocationEnabled();
        setupMap();
    }

    @Override
    public void onLocationPermissionGranted() {
        super.onLocationPermissionGranted();
        setupMap();
    }

    protected void subscribeSingleLocationUpdate() {
        mAdvLocationManager.subscribeSingleLocationUpdate(this);
    }

    /**
     * Reads a string resource of the form "latitude,longitude,zoom", split on commas and parsed in
     * that order; a value with fewer than three parts would throw here.
     */
    protected void positionMapViewport(final boolean shouldAnimate) {
        final String latlongZoom = getContext().getString(R.string.country_map_positioning);
        final String[] latlongZoomSplit = latlongZoom.split(",");
        final double lat = Double.parseDouble(latlongZoomSplit[0]);
        final double lng = Double.parseDouble(latlongZoomSplit[1]);
        final float zoom = Float.parseFloat(latlongZoomSplit[2]);

        if (shouldAnimate) {
            animateCameraToLocation(lat, lng, zoom);
        } else {
            moveCameraToLocation(lat, lng, zoom);
        }
    }

    protected void enableViewportChangeLoading() {
        // From here on every camera move calls onCameraChange, which starts a viewport load.
        mMap.setOnCameraChangeListener(this);
    }

    private void clearMap() {
        mMarkerManager.clear();
    }

    /**
     * general method to add markers to map
     *
     * @param pointOfInterestList
     */
    private void addToMap(final List<PointOfInterest> pointOfInterestList) {
        // With no separately loaded marker, the batch replaces all markers; otherwise existing
        // markers are kept and the batch is added on top.
        if (mSingleLoadedMarker == null) {
            mMarkerManager.clear();
            mMarkerManager.add(pointOfInterestList);
        } else {
            // Looks up the POI behind the single marker; -1 is used when the manager no longer
            // maps that marker, and then removePoi finds nothing to remove.
            long idSingleLoadedPoi = mMarkerManager.get(mSingleLoadedMarker) != null ? mMarkerManager.get(mSingleLoadedMarker).getId() : -1;
            removePoi(pointOfInterestList,idSingleLoadedPoi);
            mMarkerManager.add(pointOfInterestList);
            mSingleLoadedMarker = null;
        }
    }

    /**
     * Remove specific poi from list
     *
     * @param pointOfInterestList
     * @param id
     */
    private void removePoi(List<PointOfInterest> pointOfInterestList, long id) {
        // Searches the manager's marker map for the POI object with the given id and removes that
        // object from the list using List.remove, which matches by equals. The list is changed in
        // place; when no entry matches, it is left as is.
        PointOfInterest poiToDelete = null;
        for (Map.Entry<Marker, PointOfInterest> entry : mMarkerManager.getMarkerMap().entrySet()) {
            if (entry.getValue().getId() == id) {
                poiToDelete = entry.getValue();
                break;
            }
        }
        if (poiToDelete != null) {
            pointOfInterestList.remove(poiToDelete);
        }
    }

    /**
     * Shows one POI on its own and then fills in its surroundings. Viewport loading is switched
     * off first so the camera jump does not start a load of its own. The marker is added once its
     * icon loads, the camera moves to zoom 21 on it, and a normal viewport load follows. Both
     * outcomes of that load switch viewport loading back on.
     */
    public void loadPointOfInterest(final long id) {
        mApi.getPointOfInterest(id, false, new IClarityApiListener<PointOfInterest>() {

            /**
             * @param poi {@link PointOfInterest} returned from API
             */
            @Override
            public void success(final PointOfInterest poi) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    //disable loading when viewport chage
                    mMap.setOnCameraChangeListener(null);
                    mMarkerManager.clear();
                    CustomMarkerIconLoader.init(getContext()).loadCustomIcon(getContext(), poi, new CustomMarkerIconLoader.LoadingCallback() {
                        @Override
                        public void onLoadingFinished() {
                            // The returned marker is kept so that addToMap merges the following
                            // batch instead of clearing this marker.
                            mSingleLoadedMarker = mMarkerManager.add(poi);
                            moveCameraToLocation(mSingleLoadedMarker.getPosition().latitude, mSingleLoadedMarker.getPosition().longitude, 21);
                            loadPointsOfInterest(new MarkerLoadListener() {
                                @Override
                                public void onMarkersLoaded() {
                                    //reenable loading when viewport change
                                    if (mMap != null)
                                        mMap.setOnCameraChangeListener(MapFragment.this);
                                }

                                @Override
                                public void onMarkersLoadFailed() {
                                    //reenable loading when viewport change
                                    if (mMap != null)
                                        mMap.setOnCameraChangeListener(MapFragment.this);
                                }
                            });
                        }
                    });

                }
            }

            @Override
            public void failure(final String code, final String message) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }

            }

        });
    }


    @Override
    public void reload() {
        // The last known location is stored for createPOISearchCriteria; it may be null, and then
        // the criteria carry no location.
        mUserLocation = mAdvLocationManager.getFusedLocationManager().getLastLocation();
        loadPointsOfInterest(null);
    }

    /**
     * callback used to inform the outer components about loading items
     */
    public interface MarkerLoadListener {
        /**
         * method invoked when markers are loaded successfully on map
         */
        void onMarkersLoaded();

        /**
         * method invoked when markers are load unsuccessfully on map
         */
        void onMarkersLoadFailed();
    }

    private void loadPointsOfInterest(final MarkerLoadListener callback) {
        // mLockFlag is set by preExecute and cleared only by postExecute. While it is set,
        // viewport changes trigger no new request, so only one load runs at a time; a caller's
        // callback hears of the skipped load as a failed one.
        if (mLockFlag) {
            // The caller of a skipped load hears about it as a failure, as the existing comment
            // describes, so it can restore its listeners.
            if (callback != null) {
                callback.onMarkersLoadFailed();
            }
            return;
        }

        // No request before onMapReady, since the geo filter and the clustering decision both read
        // the camera.
        if (mMap == null) {
            return;
        }

        preExecute();
        final GeoFilter filter = getGeoFilter();

        // Only the count is requested first. The lock stays set through the follow-up request, and
        // whichever of the two callbacks ends the chain calls postExecute.
        mApi.getPointsOfInterestCount(filter, getLabels(), getKeyword(), new IClarityApiListener<Count>() {
            @Override
            public void success(Count count) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    // Example: a count of 30 at zoom 12 gives a clustered request, while 15 at
                    // zoom 12 gives the plain list.
                    if (shouldCluster(count.getCount())) {
                        getClusteredPointsOfInterest(callback);
                    } else {
                        getPointsOfInterest(callback);
                    }
                }
            }

            @Override
            public void failure(String code, String message) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    postExecute();
                    if (callback != null) {
                        callback.onMarkersLoadFailed();
                    }
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Load all stores of a single retailer
     *
     * @param retailerId
     * @param keyword    search result
     */
    public void loadPointsOfInterestByRetailer(long retailerId, String keyword) {

        // Unlike loadPointsOfInterest, this path neither sets nor clears the lock; it only refuses
        // to run while a viewport load holds it.
        if (mLockFlag) {
            return;
        }

        if (mMap == null) {
            return;
        }
        isRetailer = true;
        // Retailer mode hides keyword search for the life of this view.
        mSearchButton.setVisibility(View.GONE);

        // Builds criteria holding only the keyword and retailer id; the results are sorted by name
        // ascending and capped at ELASTIC_SEARCH_LIMIT.
        final StoreSearchCriteria criteria = new StoreSearchCriteria(null,keyword,null,retailerId);

        mApi.fetchStores(criteria, StoreSortKey.Name, SortDirection.Asc, 1, ELASTIC_SEARCH_LIMIT, new IClarityApiListener<PagedResult<PlaceStore>>() {
            @Override
            public void success(PagedResult<PlaceStore> result) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {

                    final List<PlaceStore> stores = result.getData();
                    final List<PointOfInterest> pointOfInterestList = new ArrayList<>();
                    PointOfInterest poi;
                    PlaceStore store;
                    // Stores without a point of interest are skipped, so the marker count can be
                    // lower than the store count.
                    for (int i = 0; i < stores.size(); i++) {
                        store = stores.get(i);
                        if (store.getPointOfInterest() != null) {
                            poi = store.getPointOfInterest();
                            pointOfInterestList.add(poi);
                        }
                    }
                    CustomMarkerIconLoader.init(getContext()).loadCustomIcons(getContext(), pointOfInterestList, new CustomMarkerIconLoader.LoadingCallback() {
                        @Override
                        public void onLoadingFinished() {
                            addToMap(pointOfInterestList);
                            // The user may have left the map while the icons loaded.
                            if (isAdded()) {
                                showAllMarkers();
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(String code, String message) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * Fits the camera to all current markers at once, with padding of 10% of the screen height.
     * Example: a 2000px-tall screen gives 200px of padding. When the manager has no bounds, the
     * camera stays where it is.
     */
    private void showAllMarkers() {
        final LatLngBounds bounds = mMarkerManager.getMarkersBounds();
        if (bounds == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Screen metrics are used in place of the map view size because this runs before any
        // layout callback supplies the map's size.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (height * 0.1));
        mMap.moveCamera(cu);
    }

    /**
     * Animates the camera to newBounds with padding of 15% of the screen height. When a region
     * filter is active it does nothing, which keeps the view on the chosen region.
     */
    private void showAllPOIs() {
        if (mIsGeoShapeEnabled) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(newBounds, width, height, (int) (height * 0.15));
        mMap.animateCamera(cu);
    }

    public void moveCameraToLocation(Double latitude, Double longitude, float zoom) {
        if (mMap == null) {
            return;
        }
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), zoom);
        mMap.moveCamera(cameraUpdate);
    }

    public void animateCameraToLocation(Double latitude, Double longitude, float zoom) {
        if (mMap == null) {
            return;
        }
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), zoom);
        mMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onViewMoreClick(final View view, final Marker marker) {
        // The pop-up opens only for a POI that the info window adapter has received and whose
        // description is not empty.
        final PointOfInterest poi = mInfoWindowAdapter.getReceivedPointOfInterest();
        if (poi != null && poi.getDescription() != null && !poi.getDescription().equalsIgnoreCase("")) {
            showPopUp(poi);
        }
    }

    @Override
    public void onSeeOffersClick(final View view, final Marker marker) {
        final PointOfInterest poi = mInfoWindowAdapter.getReceivedPointOfInterest();
        if (poi != null) {
            goToOffers(poi.getStoreId(), poi.getName());
        }
    }

    @Override
    public void onNavigateClick(final View view, final Marker marker) {
        // Opens a maps URL whose daddr parameter holds the marker's coordinates as "lat,lng", so a
        // navigation app gets the marker as its destination.
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + marker.getPosition().latitude + "," + marker.getPosition().longitude)));
    }


    @Override
    public void onEmailClick() {
        PointOfInterest poi = mInfoWindowAdapter.getReceivedPointOfInterest();
        final String emailAddress = poi.getStoreEmail();
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:" + emailAddress));
        // A device with no app for mailto links gets a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getResources().getString(R.string.error_scheme), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPhoneClick() {
        PointOfInterest poi = mInfoWindowAdapter.getReceivedPointOfInterest();
        // ACTION_DIAL only fills in the number in a dialer; the chooser lets the user pick the
        // app.
        final Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + poi.getStoreTelephone()));
        Intent chooserIntent = Intent.createChooser(callIntent, getResources().getString(R.string.choose_app));
        startActivity(chooserIntent);
    }

    protected boolean isReturnedFromInfoScreen() {
        if (getActivity() != null) {
            // The flag lives in its own private preferences file, so it outlives this fragment
            // instance; openInfoFragment sets it to true before it opens the detail screen.
            final SharedPreferences sp = getActivity().getSharedPreferences("RETURNED_FROM_SEE_MORE",
                    Context.MODE_PRIVATE);
            return sp.getBoolean("RETURNED_FROM_SEE_MORE_VALUE", false);
        }

        return false;
    }

    protected void setReturnedFromInfoScreen(boolean returnedFromInfoScreen) {
        if (getActivity() != null) {
            final SharedPreferences sp = getActivity().getSharedPreferences("RETURNED_FROM_SEE_MORE",
                    Context.MODE_PRIVATE);
            sp.edit().putBoolean("RETURNED_FROM_SEE_MORE_VALUE", returnedFromInfoScreen).apply();
        }
    }

    protected boolean isInfoWindowVisible() {
        return mMarkerManager.isInfoWindowVisible();
    }

    /**
     * @param cameraPosition The {@link CameraPosition} after the viewport change.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // An open info window whose marker is still in view suppresses the reload, so the camera
        // moves that show the window keep the current markers.
        if (isInfoWindowVisible()) {
            if (mMarkerManager.isMarkerInVisibleRegion()) {
                return;
            }
        }
        loadPointsOfInterest(null);
    }

    /**
     * Maps the integer part of the camera zoom to the cluster precision sent with clustered
     * requests. Example: zoom 14.7 truncates to 14 and gives 6. Zoom 20 matches the 19–20 branch
     * first and gives 9, and any zoom not listed, such as 0, 1 or 21, gets 10.
     */
    private int getPrecision() {
        if (mMap == null) {
            return 1;
        }
        final int zoom = (int) mMap.getCameraPosition().zoom;

        if (isOneOf(zoom, 2, 3)) return 1;
        else if (isOneOf(zoom, 4, 5)) return 2;
        else if (isOneOf(zoom, 6, 7, 8)) return 3;
        else if (isOneOf(zoom, 9, 10)) return 4;
        else if (isOneOf(zoom, 11, 12)) return 5;
        else if (isOneOf(zoom, 13, 14, 15)) return 6;
        else if (isOneOf(zoom, 16)) return 7;
        else if (isOneOf(zoom, 17, 18)) return 8;
        else if (isOneOf(zoom, 19, 20)) return 9;
        else if (isOneOf(zoom, 20, 21)) return 10;
        return 10;
    }

    /**
     * Returns true only when zoom equals one of the listed values exactly.
     */
    private boolean isOneOf(int zoom, final int... values) {
        for (int i = 0; i < values.length; i++) {
            if (zoom == values[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null before the map is ready. The selected region id is added only while a region is
     * chosen, so the server can narrow the rectangle to that shape.
     */
    private GeoFilter getGeoFilter() {
        if (mMap != null) {
            final LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

            // The north-west and south-east corners span the same rectangle as the visible bounds.
            final GeoPoint northWest = new GeoPoint(bounds.northeast.latitude, bounds.southwest.longitude);
            final GeoPoint southEast = new GeoPoint(bounds.southwest.latitude, bounds.northeast.longitude);
            GeoFilter filter = new GeoFilter(northWest, southEast);

            if (mGeoShapeManager.getSelectedGeoShapeId() != null) {
                filter.setGeoShapeId(mGeoShapeManager.getSelectedGeoShapeId());
            }
            return filter;
        } else {
            return null;
        }
    }

    private void getClusteredPointsOfInterest(final MarkerLoadListener callback) {
         /* Get geofilter and send request */
        final GeoFilter filter = shouldRezoom ? null : getGeoFilter();
        final int clusterPrecision = getPrecision();

        mApi.getClusteredPointsOfInterest(filter, getLabels(), getKeyword(), clusterPrecision, new IClarityApiListener<PoiClusteredResult>() {
            @Override
            public void success(final PoiClusteredResult clusteredPoiResult) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {

                    // The lock is released as soon as the reply arrives, before icons load, so a
                    // camera move during icon loading can start the next request.
                    postExecute();
                    //if no POIs are returned from request, clear the map
                    if (clusteredPoiResult.getPointsOfInterest() == null || clusteredPoiResult.getPointsOfInterest().size() == 0) {
                        clearMap();
                        if (callback != null) {
                            callback.onMarkersLoaded();
                        }
                        return;
                    }
                    CustomMarkerIconLoader.init(getContext()).loadCustomIcons(getContext(), clusteredPoiResult.getPointsOfInterest(), new CustomMarkerIconLoader.LoadingCallback() {
                        @Override
                        public void onLoadingFinished() {
                            addToMap(clusteredPoiResult.getPointsOfInterest());
                            // The camera is moved only while the user is still on the map.
                            if (shouldRezoom && isAdded()) {
                                newBounds = Utils.getPoiBounds(clusteredPoiResult.getPointsOfInterest());
                                // The bounds of a single point have no extent to fit, so the
                                // default country viewport is used instead.
                                if (clusteredPoiResult.getPointsOfInterest().size() == 1) {
                                    zoomToCountry();
                                } else {
                                    showAllPOIs();
                                }
                            }
                            // Reset even when the fragment was detached or no fit happened, so a
                            // rezoom request applies to one load only.
                            shouldRezoom = false;
                            if (callback != null) {
                                callback.onMarkersLoaded();
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(final String code, final String message) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    postExecute();
                    if (callback != null) {
                        callback.onMarkersLoadFailed();
                    }
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getPointsOfInterest(final MarkerLoadListener callback) {

        // The criteria are built when the request is made, so they use the camera, keyword and
        // rezoom flag as they are at that moment.
        final PointOfInterestSearchCriteria criteria = createPOISearchCriteria();

        mApi.getPointsOfInterest(criteria, new IClarityApiListener<PagedResult<PointOfInterest>>() {
            @Override
            public void success(final PagedResult<PointOfInterest> model) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    // As with the clustered path, the lock is released when the reply arrives,
                    // before icons load.
                    postExecute();

                    //if no POIs are returned from request, clear the map
                    if (model.getData() == null || model.getData().size() == 0) {
                        clearMap();
                        if (callback != null) {
                            callback.onMarkersLoaded();
                        }
                        return;
                    }
                    CustomMarkerIconLoader.init(getContext()).loadCustomIcons(getContext(), model.getData(), new CustomMarkerIconLoader.LoadingCallback() {
                        @Override
                        public void onLoadingFinished() {
                            addToMap(model.getData());
                            // The camera is moved only while the user is still on the map.
                            if (shouldRezoom && isAdded()) {
                                newBounds = Utils.getPoiBounds(model.getData());
                                showAllPOIs();
                            }
                            shouldRezoom = false;
                            if (callback != null) {
                                callback.onMarkersLoaded();
                            }
                        }
                    });


                }
            }

            @Override
            public void failure(final String code, final String message) {
                if (isAdded() && !Utils.isActivityDestroyed(getContext())) {
                    postExecute();
                    if (callback != null) {
                        callback.onMarkersLoadFailed();
                    }
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(final Marker marker, final PointOfInterest pointOfInterest) {

        openInfoFragment(marker, pointOfInterest);
    }

    private void openInfoFragment(Marker marker, final PointOfInterest poi) {
        // Marks that the user went to the detail screen, so subclasses reading
        // isReturnedFromInfoScreen can tell a return from a fresh visit.
        setReturnedFromInfoScreen(true);

        mMarkerManager.setLastOpenedMarker(marker);

        CameraUpdate cu = CameraUpdateFactory.newLatLng(
                new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
        // The camera animates for 500ms and the detail activity starts after 450ms, so the
        // activity opens just before the pan ends.
        mMap.animateCamera(cu, 500, null);

        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The user may have left the screen during the delay.
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getContext(), MarkerInformationActivity.class);
                intent.putExtra("FROM_MAP_KEY", true);
                // The POI id is sent as a string extra under PLACE_ID_KEY, along with FROM_MAP_KEY
                // set to true.
                intent.putExtra("PLACE_ID_KEY", String.valueOf(poi.getId()));
                startActivity(intent);
            }
        }, 450);
    }

    private void openInfoWindow(final Marker marker, final PointOfInterest pointOfInterest) {
        openInfoWindow(marker, pointOfInterest, null);
    }

    /**
     * Shows the info window and moves the camera so the marker sits low on the screen, leaving
     * room for the window above it. Example: a camera target at latitude 51.0 with the south edge
     * at 50.9 gives a half span of 0.1; the new center is marker + 0.1 − 0.0333, so the marker
     * sits a third of the half span above the bottom edge. A null zoom animates over 500ms, while
     * a given zoom jumps at once.
     */
    private void openInfoWindow(final Marker marker, final PointOfInterest pointOfInterest, Float zoom) {
        mMarkerManager.setLastOpenedMarker(marker);
        mInfoWindowAdapter.setClickedPointOfInterest(pointOfInterest);
        marker.showInfoWindow();
        final double halfLatitudeSpan = mMap.getCameraPosition().target.latitude - mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
        final double latToOffset = halfLatitudeSpan / 3;
        double lat = marker.getPosition().latitude + halfLatitudeSpan - latToOffset;
        if (zoom == null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(lat, marker.getPosition().longitude));
            mMap.animateCamera(cameraUpdate, 500, null);
        } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, marker.getPosition().longitude), zoom);
            mMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void onClusterItemClick(final Marker marker, final PointOfInterest item) {

        final float maxZoom = 20;
        // Zooms two levels closer to the cluster, capped at 20. Example: from 15 the camera goes
        // to 17, and from 19.5 the sum 21.5 is not below 20, so it goes to 20.
        final float zoom = mMap.getCameraPosition().zoom + 2 < maxZoom ? mMap.getCameraPosition().zoom + 2 : maxZoom;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
    }

    public void preExecute() {
        mLockFlag = true;
        // The loading state is also stored application-wide through MyApplication, so other
        // screens can see that a load is in progress.
        MyApplication.setLoading(true);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void postExecute() {
        mLockFlag = false;
        MyApplication.setLoading(false);
        mLoadingView.setVisibility(View.GONE);
    }

    private boolean isMapReady() {
        return mMap != null;
    }

    /**
     * Operator precedence groups this as (more than 20 markers at zoom 10–20) or (more than 6
     * markers below zoom 10). Example: 7 markers at zoom 8 cluster, and any count above zoom 20
     * does not.
     */
    public boolean shouldCluster(final long markerCount) {
        float zoom = mMap.getCameraPosition().zoom;
        return markerCount > 20 && zoom >= 10 && zoom <= 20 || zoom < 10 && markerCount > 6;
    }

    /**
     * Hook for subclasses; null sends no label filter with the count, cluster or list request.
     */
    protected Integer[] getLabels() {
        return null;
    }

    protected String getKeyword() {
        return mSearchWord;
    }

    protected int getMapFragmentIdRes() {
        return R.id.map;
    }

    protected int getMapWrapperIdRes() {
        return R.id.map_relative_layout;
    }

    protected int getLoadingViewIdRes() {
        return R.id.loadingView;
    }

    protected int getLayoutRes() {
        return R.layout.map_layout;
    }

    private void goToOffers(final String storeId, String storeName) {
        final OffersByStoreFragment offersByStoreFragment = OffersByStoreFragment.newInstance(storeId, storeName);
        final Fragment parentFragment = getParentFragment();
        // Navigation happens only inside a BaseContainerFragment parent. The back-stack tag check
        // keeps a second offers screen from being stacked when one is already there.
        if (parentFragment != null && parentFragment instanceof BaseContainerFragment) {
            final BaseContainerFragment containerParent = (BaseContainerFragment) parentFragment;
            if (!FragmentAssistant.containsFragmentInBackstack(containerParent.getChildFragmentManager(), "offers_by_store")) {
                containerParent.addFragment(MapFragment.this, offersByStoreFragment, true, "offers_by_store");
            }
        }
    }

    private void showPopUp(final PointOfInterest pointOfInterest) {
        final Dialog dialog;
        dialog = new Dialog(getContext(), R.style.PopupDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the pop-up layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.pop_up_pin_info);
        dialog.setCanceledOnTouchOutside(true);

        final TextView name = dialog.findViewById(R.id.textViewName);
        if (pointOfInterest.getName() != null && !pointOfInterest.getName().equalsIgnoreCase("")) {
            name.setText(pointOfInterest.getName());
            name.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ropa_sans_pro_regular));
            // The bold style is applied on top of the custom font just set; the second call reads
            // that font back from the view.
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
        }

        final ImageViewCustomAspectRatio descriptionImage = dialog.findViewById(R.id.descriptionImage);
        descriptionImage.setAspectRatio(1.5f);
        // The image view is shown only when there is a URL; the placeholder appears both while
        // loading and after a failed load.
        if (!TextUtils.isEmpty(pointOfInterest.getImageUrl())) {
            Picasso.get().load(pointOfInterest.getImageUrl()).
                    fit().
                    placeholder(R.drawable.rect_placeholder).
                    error(R.drawable.rect_placeholder).
                    into(descriptionImage);
            descriptionImage.setVisibility(View.VISIBLE);
        } else {
            descriptionImage.setVisibility(View.GONE);
        }

        final WebView descriptionWebView = dialog.findViewById(R.id.textViewDescription);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        if (pointOfInterest.getDescription() != null && !pointOfInterest.getDescription().equalsIgnoreCase("")) {
            // The description is rendered as HTML in the WebView by a background task, with the
            // text colour passed as the second argument.
            new HtmlDescriptionRenderTask(descriptionWebView).execute(pointOfInterest.getDescription(), "#000000"); // hard set description html text color to black
        } else {
            descriptionWebView.setVisibility(View.GONE);
        }

        Button goToOffersButton = dialog.findViewById(R.id.goToOffersButton);
        goToOffersButton.setText(getResources().getString(R.string.offers));
        goToOffersButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ropa_sans_pro_bold));
        goToOffersButton.setTypeface(goToOffersButton.getTypeface(), Typeface.BOLD);
        // The offers button appears only for a POI linked to a store; its click both navigates and
        // closes the dialog.
        if (!TextUtils.isEmpty(pointOfInterest.getStoreId())) {
            goToOffersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToOffers(pointOfInterest.getStoreId(), pointOfInterest.getName());
                    dialog.dismiss();
                }
            });
        } else {
            goToOffersButton.setVisibility(View.GONE);
        }

        final ImageView closeDlg = dialog.findViewById(R.id.closeDialog);
        // Brought to the front so the close icon stays above the image and other content that the
        // layout may draw over it.
        closeDlg.bringToFront();
        closeDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private PointOfInterestSearchCriteria createPOISearchCriteria() {
        final GeoFilter filter = shouldRezoom ? null : getGeoFilter();
        // The device location, when known, is converted to the SDK's location type for the
        // request.
        final android.sdk.iclarity.co.uk.sdk.api.models.Location location = mUserLocation != null ? new android.sdk.iclarity.co.uk.sdk.api.models.Location(mUserLocation.getLatitude(), mUserLocation.getLongitude()) : null;
        // An empty keyword is sent as null, so the request applies no text filter.
        String query = getKeyword() != null && !getKeyword().equals("") ? getKeyword() : null;
        // Builds the request: sorted by name, page 1, ELASTIC_SEARCH_LIMIT results, with labels,
        // keyword, the viewport box and the region id. The last two are null when the geo filter
        // is null, which happens during a rezoom or before the map is ready.
        final PointOfInterestSearchCriteria criteria = new
                PointOfInterestSearchCriteria(location,
                PointSortKey.Name, null, null, 1,
                ELASTIC_SEARCH_LIMIT,
                getLabels(),
                query,
                filter == null ? null : filter.getBoundingBox(),
                filter == null ? null : filter.getGeoShapeId());
        return criteria;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_button:
                onSearchBtnClick(view);
                break;
            case R.id.search_by_region_button:
                onRegionSearchClick(view);
                break;
        }
    }

    private void onSearchBtnClick(View view) {
        if (FragmentAssistant.allowFragmentTransactions(getContext())) {
            // The current keyword fills in the dialog. The dialog is shown only when fragment
            // transactions are allowed, which avoids a state-loss error after onSaveInstanceState.
            SearchDialog searchDialog = SearchDialog.newInstance(mSearchWord);
            searchDialog.setTargetFragment(this, SEARCH_DIALOG);
            searchDialog.show(getFragmentManager(), null);
        }
    }

    private void onRegionSearchClick(View view) {

        // The dialog gets the loaded shapes and the current selection as a string id, or null when
        // nothing is selected; its result comes back through onTreeFilterChange.
        TreeFilterDialog.newInstance(getContext(), mGeoShapeManager.getGeoShapes(), this, (mGeoShapeManager.getSelectedGeoShapeId() == null ? null : String.valueOf(mGeoShapeManager.getSelectedGeoShapeId())),
                getString(R.string.geoFilterTitle)).show();
    }

    @Override
    public void onTreeFilterChange(String selectedGeoId) {
        // A null id means the region filter was cleared. The manager receives the id as a Long, so
        // a non-numeric string would throw here.
        mIsGeoShapeEnabled = (selectedGeoId != null);
        mSearchByRegionIndicator.setVisibility((selectedGeoId == null) ? View.GONE : View.VISIBLE);
        mGeoShapeManager.updateSelectedGeoShapeId(selectedGeoId == null ? null : Long.valueOf(selectedGeoId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bundle extras = intent.getExtras();
        switch (requestCode) {
            case SEARCH_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra is read as an empty string, and a keyword equal to the
                    // current one changes nothing.
                    String searchCriteria = extras.getString(SEARCH_CRITERIA, "");
                    if (!searchCriteria.equals(mSearchWord)) {
                        mSearchWord = searchCriteria;
                        if (TextUtils.isEmpty(mSearchWord)) {
                            mKeywordIndicator.setVisibility(View.GONE); // remove the indicator for search
                            // Clearing the keyword inside a region reloads that region's markers.
                            // Outside a region the camera animates to the country view, which
                            // reloads through onCameraChange once viewport loading is enabled.
                            if (mIsGeoShapeEnabled) {
                                reload();
                            } else {
                                zoomToCountry();
                            }
                        } else {
                            mKeywordIndicator.setVisibility(View.VISIBLE); // keep the indicator for search
                            // A new keyword outside a region makes the next load search everywhere
                            // and fit the camera to its results.
                            shouldRezoom = !mIsGeoShapeEnabled; // should rezoom only if no geoshape filter is applied
                            reload();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onGeoShapesLoaded(boolean hasGeoShapes) {
        // Retailer mode keeps the region button hidden even when shapes exist.
        if (isRetailer) {
            mSearchByRegionButton.setVisibility(View.GONE);
        } else {
            mSearchByRegionButton.setVisibility(hasGeoShapes ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Animates to the default country viewport and clears any pending rezoom. While a region is
     * selected it does nothing, so the view stays on the region.
     */
    private void zoomToCountry() {
        if (mIsGeoShapeEnabled) {
            return;
        }

        positionMapViewport(true);
        shouldRezoom = false;
    }
}
