/*
 * Shows the details of one point of interest on top of BasePlaceSeeMoreFragment. loadData turns
 * the place id into a long and fetches the point; on success mPoi is stored, updateUI fills the
 * base views, and offers are loaded by the point's store id. mPoi stays null until that reply
 * arrives, so getImageUrl and otherShare check for null, while renderMarker and getPoiId read it
 * directly.
 */
package net.lantavel.fragments.places;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import net.lantavel.R;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.utils.Utils;

public class PoiPlaceSeeMoreFragment extends BasePlaceSeeMoreFragment implements View.OnClickListener{
    private final String TAG = PoiPlaceSeeMoreFragment.class.getSimpleName();
    public static  final String FROM_MAP_KEY = "FROM_MAP_KEY";
    private PointOfInterest mPoi;

    //keeps whether this place was opened from the map - if it was, the map is not configured here
    private boolean mComesFromMap = false ;
    /**
     * The description as shown, with "" in place of null, kept so that sharing sends the same
     * text.
     */
    private String poiDescription;


    @Override
    public void loadData() {
        showProgress();
        // The string id is parsed with 0L given as the fallback value.
        long id = Utils.parseLong(getPlaceId(), 0L);
        getApi().getPointOfInterest(id,true, new IClarityApiListener<PointOfInterest>() {
            @Override
            public void success(PointOfInterest pointOfInterest) {
                if (!isAdded())
                    return;
                mPoi = pointOfInterest;
                updateUI();
                // Offers are looked up by the store the point belongs to, not by the point's own
                // id.
                loadOffers(mPoi.getStoreId());
            }

            @Override
            public void failure(String code, String message) {
                if (!isAdded())
                    return;
                hideProgress();
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getImageUrl() {
        if (mPoi == null) {
            return null;
        } else {
            return mPoi.getImageUrl();
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    private void updateUI() {
        // The shared base views are set up before the fields below fill them.
        super.updateBaseUI();

        mComesFromMap = getComesFromMap();
        updateNavi(mComesFromMap, mPoi);

        updateTitle(mPoi.getName());

        // The map is set up only when both coordinates exist and the screen was not opened from
        // the map.
        if (mPoi.getLatitude() != null && mPoi.getLongitude() != null && !mComesFromMap) {
            configureMap();
        }

        if (!TextUtils.isEmpty(mPoi.getImageUrl())) {
            updateImage(mPoi.getImageUrl());
        }

        updateVideoButton(mPoi);
        updateAddress(mPoi.getPointAddress());
        // A missing phone number or email becomes an empty string before it is passed on.
        updatePhone(mPoi.getStoreTelephone() != null ? mPoi.getStoreTelephone() : "");
        updateEmail(mPoi.getStoreEmail() != null ? mPoi.getStoreEmail() : "");
        poiDescription = mPoi.getDescription() != null?mPoi.getDescription() : "";
        updateDescription(poiDescription);
        // The point's colour is converted before it is used to tint the category labels.
        updateCategories(mPoi.getLabels(), Utils.convertColor(mPoi.getColour()));
    }
    @Override
    public void renderMarker() {
        addMarker(mPoi.getPosition(), mPoi.getColour(), mPoi.getLogoUrl());
    }

    @Override
    public void otherShare() {
        if (mPoi != null) {
            Utils.otherShare(getContext(), poiDescription, mPoi.getName());
        } else {
            // Shown when sharing is asked for before the point has loaded.
            Toast.makeText(getContext(), R.string.err_msg_500, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public long getPoiId() {
        return mPoi.getId();
    }
}
