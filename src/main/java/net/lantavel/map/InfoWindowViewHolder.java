/*
 * Builds the window's view once and reuses it: InfoWindowAdapter calls bind to fill it for the
 * place being shown, and touches routed to its action views become calls on the listener set
 * through that adapter. Each action is shown only when the place has the field it needs, and a
 * touch counts only when released inside a visible action. The email and phone calls carry no
 * marker, so the listener must know the place from elsewhere.
 */
package net.lantavel.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import net.lantavel.R;
import net.lantavel.iClarityApi.Address;
import net.lantavel.iClarityApi.PointOfInterest;

/**
 * The view of a marker's info window: the place's name and address and its actions (more, offers,
 * navigate, email, call). The map only draws the window, so the actions react to the touches that
 * MapWrapperLayout hands on, not to clicks.
 */
public class InfoWindowViewHolder {

    public interface InfoWindowClickListener {
        void onViewMoreClick(View view, Marker marker);

        void onSeeOffersClick(View view, Marker marker);

        void onNavigateClick(View view, Marker marker);

        void onEmailClick();

        void onPhoneClick();
    }

    private final View mView;
    private final TextView mName;
    private final TextView mAddress;
    private final View mMore;
    private final View mOffers;
    private final View mNavigate;
    private final View mEmail;
    private final View mPhone;
    private Marker mMarker;
    private InfoWindowClickListener mListener;

    /**
     * Shared by all five actions; the view it receives tells onActionTouched which action was
     * touched.
     */
    private final View.OnTouchListener mActionTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Counts only a release inside the action's own bounds, in coordinates local to the
            // view, so a finger dragged off the action before lifting does nothing.
            if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
                    && event.getX() < view.getWidth() && event.getY() < view.getHeight()) {
                onActionTouched(view);
            }
            // Consuming every event, including the down, is what lets the view go on to receive
            // the up.
            return true;
        }
    };

    public InfoWindowViewHolder(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.info_window, null);
        mName = mView.findViewById(R.id.info_window_name);
        mAddress = mView.findViewById(R.id.info_window_address);
        mMore = mView.findViewById(R.id.info_window_more);
        mOffers = mView.findViewById(R.id.info_window_offers);
        mNavigate = mView.findViewById(R.id.info_window_navigate);
        mEmail = mView.findViewById(R.id.info_window_email);
        mPhone = mView.findViewById(R.id.info_window_phone);
        for (View action : new View[]{mMore, mOffers, mNavigate, mEmail, mPhone}) {
            action.setOnTouchListener(mActionTouchListener);
        }
    }

    public View getView() {
        return mView;
    }

    public void setInfoWindowClickListener(InfoWindowClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the place of the marker; an action is offered only when the place has what it needs.
     */
    public void bind(Marker marker, PointOfInterest poi) {
        // Kept so the listener calls that take a marker can pass it on; it is null until the first
        // bind.
        mMarker = marker;
        mName.setText(poi.getName());
        String address = getAddress(poi.getPointAddress());
        mAddress.setText(address);
        mAddress.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        // More needs a description, offers a store id, email and phone their values; navigate
        // keeps whatever visibility the layout gives it.
        mMore.setVisibility(TextUtils.isEmpty(poi.getDescription()) ? View.GONE : View.VISIBLE);
        mOffers.setVisibility(TextUtils.isEmpty(poi.getStoreId()) ? View.GONE : View.VISIBLE);
        mEmail.setVisibility(TextUtils.isEmpty(poi.getStoreEmail()) ? View.GONE : View.VISIBLE);
        mPhone.setVisibility(TextUtils.isEmpty(poi.getStoreTelephone()) ? View.GONE : View.VISIBLE);
    }

    private String getAddress(Address address) {
        if (address == null) {
            return null;
        }
        if (TextUtils.isEmpty(address.getTown())) {
            return address.getAddressLine1();
        }
        return TextUtils.isEmpty(address.getAddressLine1()) ? address.getTown() : address.getAddressLine1() + ", " + address.getTown();
    }

    private void onActionTouched(View view) {
        // Touches handed on to a hidden action, or arriving before a listener is set, are ignored.
        if (mListener == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view == mMore) {
            mListener.onViewMoreClick(view, mMarker);
        } else if (view == mOffers) {
            mListener.onSeeOffersClick(view, mMarker);
        } else if (view == mNavigate) {
            mListener.onNavigateClick(view, mMarker);
        } else if (view == mEmail) {
            mListener.onEmailClick();
        } else if (view == mPhone) {
            mListener.onPhoneClick();
        }
    }
}
