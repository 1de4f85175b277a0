/*
 * Shows a detail screen for one place and fills it with data that concrete subclasses load.
 * newInstance picks the store or POI variant. Subclasses supply the data through loadData,
 * getImageUrl, getPoiId, renderMarker and otherShare, and write it to the screen through the
 * protected update helpers. onCreate reads the place id, the from-map flag and the API client.
 * onCreateView binds every view, hides the optional rows and then calls loadData. configureMap
 * shows an embedded map and calls renderMarker only after the map is ready. loadOffers fills a
 * list of the store's offers, and tapping an offer opens its detail as a child fragment.
 */
package net.lantavel.fragments.places;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberOfferSearch;
import android.sdk.iclarity.co.uk.sdk.api.models.OfferSortKey;
import android.sdk.iclarity.co.uk.sdk.api.models.SortDirection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.adapters.PlacesOfferListViewAdapter;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.fragments.offers.OffersSeeMoreFragment;
import net.lantavel.iClarityApi.Address;
import net.lantavel.iClarityApi.AdvertLink;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.PagedResult;
import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.map.CustomMarkerIconLoader;
import net.lantavel.utils.ColorTransformation;
import net.lantavel.utils.Size;
import net.lantavel.utils.Utils;
import net.lantavel.utils.helper.ActivityPresenter;
import net.lantavel.utils.remote.image.BitmapCache;
import net.lantavel.utils.ui.CollapsibleTextView;
import net.lantavel.utils.ui.Tags;

/**
 * Handles clicks on the close and share buttons through its own onClick; every other listener is
 * an anonymous class set in onCreateView or in the update helpers.
 */
public abstract class BasePlaceSeeMoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the place id; newInstance writes it and onCreate reads it back through
     * getPlaceId.
     */
    public static final String PLACE_ID_KEY = "PLACE_ID_KEY";
    public static final int PLACE_SEE_MORE_MODE_STORE = 1;
    public static final int PLACE_SEE_MORE_MODE_POI = 2;
    private IClarityApiClient mApi;
    private String mPlaceId;
    private String mPlacePoiId;
    /**
     * Read from the "FROM_MAP_KEY" argument, which newInstance does not put, so it stays false
     * unless the caller adds that key. It decides whether the address row links to the map and
     * whether closing also finishes the activity.
     */
    private boolean comesFromMap;

    // UI
    private TextView mTitleTxt, mPhoneTxt, mMailTxt, mAddressTxt;
    private LinearLayout mPhoneLayout, mMailLayout, mAddressLayout;
    private ListView mListView;
    private Tags mCategories;
    private ImageButton mCloseButton, mNavigateButton;
    private ImageButton shareButton;
    private CollapsibleTextView mDescription;
    private View mImageLayout;
    private ImageView mImage;
    private ImageButton mPlayImage;
    /**
     * Created on the first non-empty offers result; later results are appended to it rather than
     * replacing it.
     */
    private PlacesOfferListViewAdapter mOffersListViewAdapter;
    private ProgressBar mProgressBar;
    private View mOffersLayout;
    private View mMapView;
    /**
     * Null until the async map callback runs; configureMap returns early once it is set, and
     * addMarker dereferences it.
     */
    private GoogleMap mMap;
    /**
     * Tag of the child offer-detail fragment, used to stop a second detail from opening over the
     * first.
     */
    private static final String SHOW_OFFERS_TAG = "SHOW_OFFERS_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = IClarityApiClient.getInstanceForApplication(getContext());
        Bundle args = getArguments();
        // getArguments must be non-null here, which newInstance guarantees by always setting a
        // bundle.
        mPlaceId = args.getString(PLACE_ID_KEY);
        comesFromMap = args.getBoolean("FROM_MAP_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_places_see_more, container, false);

        shareButton = view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        mImageLayout = view.findViewById(R.id.image_layout);
        mImage = view.findViewById(R.id.image);
        mCloseButton = view.findViewById(R.id.closeBtn);
        mCloseButton.setOnClickListener(this);
        mTitleTxt = view.findViewById(R.id.titleTxt);
        mDescription = view.findViewById(R.id.description);
        mPhoneTxt = view.findViewById(R.id.phoneTxt);
        mMailTxt = view.findViewById(R.id.mailTxt);
        mAddressTxt = view.findViewById(R.id.addressTxt);

        mPhoneLayout = view.findViewById(R.id.phoneLayout);
        mMailLayout = view.findViewById(R.id.mailLayout);
        mAddressLayout = view.findViewById(R.id.addressLayout);

        mListView = view.findViewById(R.id.listView);
        mCategories = view.findViewById(R.id.categories);
        mProgressBar = view.findViewById(R.id.progressBar);
        mOffersLayout = view.findViewById(R.id.showOffersLayout);
        mPlayImage = view.findViewById(R.id.play_image);

        // The spinner shows from the start and is hidden only by hideProgress: after the offers
        // request ends, or at once when the store id is empty.
        mProgressBar.setVisibility(View.VISIBLE);
        mMapView = view.findViewById(R.id.map);
        mMapView.setVisibility(View.GONE);

        // These rows stay hidden until updateAddress, updatePhone or updateEmail receive non-empty
        // text.
        mPhoneLayout.setVisibility(View.GONE);
        mMailLayout.setVisibility(View.GONE);
        mAddressLayout.setVisibility(View.GONE);

        mPhoneTxt.setPaintFlags(mPhoneTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mMailTxt.setPaintFlags(mMailTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only when the screen was not opened from the map is the address underlined and made a
        // link to the map activity for getPoiId.
        if (!getComesFromMap()) {
            mAddressTxt.setPaintFlags(mAddressTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mAddressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityPresenter.startMapActivity(getActivity(), getPoiId());
                }
            });
        }

        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the shown text as the number but does not
                // place the call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneTxt.getText()));
                getContext().startActivity(intent);
            }
        });

        mMailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + mMailTxt.getText()));
                getContext().startActivity(intent);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes the adapter directly, as no header views are added to
                // this list.
                Offer offer = mOffersListViewAdapter.getItem(position);
                showSeeMore(offer);
            }
        });

        mNavigateButton = view.findViewById(R.id.navigate_button);
        // Runs last so that every view field is bound before subclasses start calling the update
        // helpers.
        loadData();
        return view;
    }

    public abstract String getImageUrl();

    public abstract long getPoiId();

    /**
     * Builds the detail fragment with the offer as a parcelable "Offer" argument. It returns
     * without committing when a fragment tagged SHOW_OFFERS_TAG already exists.
     */
    private void showSeeMore(Offer offer) {
        Fragment fragment = new OffersSeeMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Offer", offer);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment top = getChildFragmentManager().findFragmentByTag(SHOW_OFFERS_TAG);
        if (top != null) {
            return;
        }
        transaction.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out, R.anim.zoom_in, R.anim.zoom_out);
        // Replacing the container and adding to the back stack lets Back return from the detail to
        // this screen.
        transaction.replace(R.id.container_framelayout, fragment, SHOW_OFFERS_TAG);
        transaction.addToBackStack(null);
        transaction.commit();
        // Runs the commit at once, so a quick second tap already finds the tag and returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeBtn:
                exit();
                break;
            case R.id.share_button:
                BasePlaceSeeMoreFragment.this.otherShare();
                break;
        }
    }

    public abstract void otherShare();

    private void exit() {
        // Pops this screen first; when it was opened from the map, the whole hosting activity is
        // finished as well.
        getFragmentManager().popBackStack();
        if (getComesFromMap() && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Any mode other than PLACE_SEE_MORE_MODE_STORE yields the POI variant; only the place id is
     * stored in the arguments.
     */
    public static BasePlaceSeeMoreFragment newInstance(String placeId, int mode) {
        BasePlaceSeeMoreFragment fragment;
        // Only PLACE_SEE_MORE_MODE_STORE gives a store screen; any other value, including
        // PLACE_SEE_MORE_MODE_POI, gives the POI screen.
        if (mode == PLACE_SEE_MORE_MODE_STORE){
           fragment = new StorePlaceSeeMoreFragment();
        }else {
            fragment = new PoiPlaceSeeMoreFragment();
        }
        Bundle args = new Bundle();
        args.putString(PLACE_ID_KEY, placeId);
        fragment.setArguments(args);
        return fragment;
    }

    /* ------ */
    /* MAP    */
    /* ------ */

    protected void configureMap() {
        // Returns once the map object exists; otherwise reveals the map container and requests the
        // map.
        if (mMap != null) return;
        mMapView.setVisibility(View.VISIBLE);
        // The cast requires the child fragment at R.id.map to be a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Sets zoom 16 first; addMarker later moves only the centre with newLatLng, which
                // keeps this zoom.
                mMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().setRotateGesturesEnabled(true);
                mMap.getUiSettings().setScrollGesturesEnabled(true);


                // Called only after mMap is assigned, so subclasses can call addMarker from
                // renderMarker.
                renderMarker();
            }
        });
    }

    public abstract void renderMarker();

    /**
     * Waits for the custom icon loader to finish with logoUrl. It then builds the icon with
     * getPoiBitmap, either the cached logo or the default marker tinted with iconColor, and places
     * it.
     */
    protected void addMarker(final LatLng location, final String iconColor, final String logoUrl) {
        CustomMarkerIconLoader.init(getContext()).loadCustomIcon(getContext(), logoUrl, new CustomMarkerIconLoader.LoadingCallback(){
            @Override
            public void onLoadingFinished() {
                Bitmap bm = getPoiBitmap(getContext(), logoUrl, iconColor);
                addMarker(location, bm);
            }
        });
    }

    private void addMarker(LatLng location, Bitmap bm) {
        // Adds the marker and then centres the camera on it, so the last marker added is the one
        // in view.
        mMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(bm)));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(location);
        mMap.moveCamera(cameraUpdate);
    }

    /**
     * Returns the cached logo for logoUrl when there is one. Otherwise it returns the default
     * marker drawable, tinted with color when that is set. A null or empty color leaves the
     * drawable untinted.
     */
    private Bitmap getPoiBitmap(final Context context, final String logoUrl, final String color) {
        Bitmap bitmap;
        // An empty logo url skips the cache and goes straight to the default marker.
        if (!TextUtils.isEmpty(logoUrl)){
            bitmap = BitmapCache.getInstance().get(logoUrl);
            if (bitmap != null) {
                return bitmap;
            }
        }
        Context currentContext = context;
        // The fragment may be detached when the loader calls back, so the application context
        // supplies the resources instead.
        if (currentContext == null) {
            currentContext = MyApplication.getContext();
        }
        bitmap = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.marker_icon);
        if (color != null && !color.isEmpty()) {
            int c = Utils.convertColor(color);
            bitmap = new ColorTransformation(c).transform(bitmap);
        }
        return bitmap;
    }

    /* ---------------- */
    /* VIEW PROTECTED   */
    /* ---------------- */

    protected String getPlaceId() {
        return mPlaceId;
    }

    protected boolean getComesFromMap() {
        return comesFromMap;
    }

    protected IClarityApiClient getApi() {
        return mApi;
    }

    protected void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * An empty url leaves the image untouched. Otherwise Picasso loads it, resized to the default
     * image size, with a placeholder shown until it arrives.
     */
    protected void updateImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        mImage.setVisibility(View.VISIBLE);
        Size size = Utils.getDefaultImageSize(getContext());
        Picasso.get().load(imageUrl)
                .resize(size.getWidth(), size.getHeight())
                .placeholder(R.drawable.rect_placeholder)
                .into(mImage);
    }

    protected void updateTitle(String title) {
        mTitleTxt.setText(title);
    }

    protected void updateAddress(Address address) {
        String addressString = getAddress(address);
        updateElement(mAddressLayout, mAddressTxt, addressString);
    }

    protected void updatePhone(String phone) {
        updateElement(mPhoneLayout, mPhoneTxt, phone);
    }

    protected void updateEmail(String email) {
        updateElement(mMailLayout, mMailTxt, email);
    }

    protected void updateDescription(String description) {
        // The description is treated as HTML: style elements are stripped, the rest is formatted,
        // and newlines are replaced with a blank-line separator.
        updateElement(mDescription, mDescription.getTextView(), description, true);
    }

    protected void updateCategories(List<String> tags, int color) {
        mCategories.setTags(getActivity(), tags, color);
    }

    /**
     * Without routes the navigate button is hidden. With routes, a tap opens a maps URL whose
     * daddr is "lat,lng"; for example, position 51.5,-0.12 gives "daddr=51.5,-0.12". place and its
     * position must be non-null when tapped.
     */
    protected void updateNavi(boolean hasRoutes, final PointOfInterest place) {
        if (!hasRoutes) {
            mNavigateButton.setVisibility(View.GONE);
            return;
        }
        mNavigateButton.setVisibility(View.VISIBLE);
        // Navigation
        mNavigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = "http://maps.google.com/maps?" + "daddr=" + place.getPosition().latitude + "," + place.getPosition().longitude;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });
    }

    /* ----------- */
    /* LOAD        */
    /* ----------- */

    public abstract void loadData();

    /**
     * Empty hook; subclasses may override it.
     */
    protected void updateBaseUI(){}

    /**
     * An empty store id ends loading at once with the spinner hidden and the offers section still
     * hidden.
     */
    protected void loadOffers(String storeId) {
        if (TextUtils.isEmpty(storeId)) {
            hideProgress();
            return;
        }

        // All seventeen constructor fields start null; only the store reference, the
        // not-reached-limit filter and the ignore-target flag are then set.
        LoyaltyMemberOfferSearch offerSearch = new LoyaltyMemberOfferSearch(
                null, null, null, null,
                null, null, null, null,
                null, null, null, null,
                null, null, null, null,
                null);
        offerSearch.setStoreReference(storeId);
        offerSearch.setOnlyNotReachLimit(true);
        offerSearch.setIgnoreTarget(true);

        // Requests page 1 with a page size of Integer.MAX_VALUE, so every matching offer arrives
        // in one page, sorted by creation time ascending.
        mApi.getLoyaltyMemberOffers(offerSearch, OfferSortKey.Created, (byte) 0, SortDirection.Asc, 1, Integer.MAX_VALUE, new IClarityApiListener<PagedResult<Offer>>() {
            @Override
            public void success(PagedResult<Offer> result) {
                // The callback can arrive after the fragment is detached; the isAdded check stops
                // it from touching views or getContext then.
                if (!isAdded()) return;
                showOffers(result.getData());
                hideProgress();
            }

            @Override
            public void failure(String code, String reason) {
                // On failure only the spinner is hidden; the offers section stays hidden and no
                // message is shown.
                if (!isAdded()) return;
                hideProgress();
            }
        });
    }

    /**
     * Looks for the first link whose code, lowercased, ends in "_video"; for example,
     * "PROMO_VIDEO" matches. The loop returns after that link, so any later video links are
     * ignored. Each link's code must be non-null.
     */
    protected void updateVideoButton(PointOfInterest poi) {
        ArrayList<AdvertLink> links = poi.getLinks();
        if (links == null || links.isEmpty()) {
            return;
        }

        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).getCode().toLowerCase().endsWith("_video")==true) {
                mPlayImage.setVisibility(View.VISIBLE);
                // When no header image was loaded, the placeholder is shown so the play button has
                // an image behind it.
                if (mImage.getVisibility() == View.GONE) {
                    mImage.setImageResource(R.drawable.rect_placeholder);
                    mImage.setVisibility(View.VISIBLE);
                }
                final String videoUrl = links.get(i).getUrl();
                mPlayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(videoUrl));
                        startActivity(intent);
                    }
                });
                return;
            }
        }
    }

    /**
     * A null or empty list leaves the offers section hidden and the adapter unchanged.
     */
    private void showOffers(List<Offer> offers) {
        if (offers == null || offers.size() == 0) {
            return;
        }
        if (mOffersListViewAdapter == null) {
            mOffersListViewAdapter = new PlacesOfferListViewAdapter(getContext(), offers);
        } else {
            mOffersListViewAdapter.addItems(offers);
        }
        // Setting the adapter again after addItems and then resizing makes the list height match
        // the new row count.
        mListView.setAdapter(mOffersListViewAdapter);
        setListViewSize(mListView);

        // The first offer's image is used as the header only when the subclass has no image url of
        // its own.
        if (TextUtils.isEmpty(getImageUrl())) {
            updateImage(fetchFirstOfferImage(offers));
        }

        mOffersLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the first non-empty offer image url in list order, or null when none has one.
     */
    private String fetchFirstOfferImage(List<Offer> offers) {
        if (offers == null) {
            return null;
        }
        for (int i = 0; i < offers.size(); i++) {
            Offer offer = offers.get(i);
            if (!TextUtils.isEmpty(offer.getImageUrl())) {
                return offer.getImageUrl();
            }
        }
        return null;
    }

    private void updateElement(View view, TextView text, String textString) {
        updateElement(view, text, textString, false);
    }

    /**
     * Null or empty text hides the whole container, not just the text view, so no empty row is
     * left behind.
     */
    private void updateElement(View view, TextView text, String textString, boolean html) {
        if (TextUtils.isEmpty(textString)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (html==true){
                String elementClean = Utils.removeStyleElement(textString);
                text.setText(Utils.replaceNewLines(Utils.formatHtmlText(elementClean), "\n\n"));
            } else {
                text.setText(textString);
            }
        }
    }

    /**
     * Sizes the list to its full content so it does not scroll inside its parent. Each row is
     * measured unconstrained and the row heights are summed, plus one divider between each pair of
     * rows; for example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304.
     */
    private void setListViewSize(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (mAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    private String getAddress(Address address) {
        if (address == null) {
            return null;
        }
        List<String> addressList = new ArrayList<>();
        if (address.getAddressLine1() != null && !address.getAddressLine1().isEmpty()) {
            addressList.add(address.getAddressLine1());
        }
        if (address.getPostcode() != null && !address.getPostcode().isEmpty()) {
            addressList.add(address.getPostcode());
        }
        if (address.getTown() != null && !address.getTown().isEmpty()) {
            addressList.add(address.getTown());
        }
        if (address.getCountry() != null && !address.getCountry().isEmpty()) {
            addressList.add(address.getCountry());
        }
        if (addressList.size() > 0) {
            return TextUtils.join(", ", addressList);
        }
        return null;
    }

    /* ----------- */
    /* LIFE        */
    /* ----------- */

    @Override
    public void onDestroyView() {
        // Clears the close button's listener and then tells the host that the screen has closed.
        super.onDestroyView();
        Utils.clearOnClickListeners(mCloseButton);
        notifySeeMoreClose();
    }

    /**
     * Only a host context that implements OnPlaceSeeMoreInteractionListener is notified; a null
     * context, as when the fragment is already detached, skips the call.
     */
    private void notifySeeMoreClose() {
        Context context = getContext();
        if (context==null){
            return;
        }
        if (context instanceof OnPlaceSeeMoreInteractionListener == true) {
            ((OnPlaceSeeMoreInteractionListener)context).onCloseSeeMore();
        }
    }

    /**
     * Implemented by the hosting context to learn when this screen's view is destroyed.
     */
    public interface OnPlaceSeeMoreInteractionListener {
        void onCloseSeeMore();
    }

}
