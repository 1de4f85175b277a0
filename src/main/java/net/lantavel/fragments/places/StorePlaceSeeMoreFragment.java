/*
 * Shows the details of one store on top of BasePlaceSeeMoreFragment. loadData fetches the store by
 * its place id; on success mCurrentPlace is stored, updateUI fills the base views, and offers are
 * loaded by the store id. Text fields come from the store itself, while the map, image and
 * categories come from its point of interest and are skipped when it is null.
 */
package net.lantavel.fragments.places;

import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PlaceStore;
import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.utils.Utils;

public class StorePlaceSeeMoreFragment extends BasePlaceSeeMoreFragment {
    private final String TAG = StorePlaceSeeMoreFragment.class.getSimpleName();
    private PlaceStore mCurrentPlace;

    @Override
    public void loadData() {
        showProgress();
        getApi().getStore(getPlaceId(), new IClarityApiListener<PlaceStore>() {
            @Override
            public void success(PlaceStore place) {
                if (!isAdded())
                    return;
                mCurrentPlace = place;
                updateUI();
                // Offers are looked up by the store's own id.
                loadOffers(mCurrentPlace.getId());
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
    public void renderMarker() {
        PointOfInterest poi = mCurrentPlace.getPointOfInterest();
        // The point of interest and both of its coordinates are read with no null check here,
        // unlike in updateUI.
        addMarker(new LatLng(poi.getLatitude(), poi.getLongitude()), poi.getColour(), poi.getLogoUrl());
    }

    @Override
    public String getImageUrl() {
        // Null until the store has loaded, or when the store has no point of interest.
        if (mCurrentPlace == null || mCurrentPlace.getPointOfInterest() == null) {
            return null;
        } else {
            return mCurrentPlace.getPointOfInterest().getImageUrl();
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    private void updateUI() {
        // The shared base views are set up before the fields below fill them.
        super.updateBaseUI();

        updateTitle(mCurrentPlace.getName());
        PointOfInterest poi = mCurrentPlace.getPointOfInterest();
        // The map needs a point of interest with both coordinates; without it the map is not set
        // up.
        if (poi != null && poi.getLatitude() != null && poi.getLongitude() != null) {
            configureMap();
        }

        if (poi != null) {
            updateImage(poi.getImageUrl());
        }

        updateAddress(mCurrentPlace.getAddress());
        updatePhone(mCurrentPlace.getTelephone() != null ? mCurrentPlace.getTelephone() : "");
        updateEmail(mCurrentPlace.getEmail() != null ? mCurrentPlace.getEmail() : "");
        // A missing phone, email or description becomes an empty string for display.
        updateDescription(mCurrentPlace.getDescription() != null ? mCurrentPlace.getDescription() : "");

        if (poi != null) {
            updateCategories(poi.getLabels(), Utils.convertColor(poi.getColour()));
        }
    }

    @Override
    public void otherShare() {
        // The store description is passed as it stands, without the empty-string default used for
        // display.
        Utils.otherShare(getContext(), mCurrentPlace.getDescription(), mCurrentPlace.getName());
    }

    @Override
    public long getPoiId() {
        // Returns the id of the store's point of interest, not the store's own id.
        return mCurrentPlace.getPointOfInterest().getId();
    }
}
