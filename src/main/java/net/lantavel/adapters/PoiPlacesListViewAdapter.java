/*
 * Binds point-of-interest rows from a private copy of the list, using each POI's id as the row id.
 * bindPlaceRow holds the row logic, so other rows in this package can share the row_place layout.
 * It sets the name, builds a one-line address, loads the logo and paints the colour strip.
 */
package net.lantavel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;
import net.lantavel.iClarityApi.Address;
import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.utils.Utils;

/**
 * One row per point of interest: its colour, logo, name and address.
 */
public class PoiPlacesListViewAdapter extends ItemListAdapter<PointOfInterest> {
    private final Context mContext;

    public PoiPlacesListViewAdapter(Context context, List<PointOfInterest> places) {
        super(new ArrayList<>(places));
        mContext = context;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the POI's id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_place, parent, false);
        }
        PointOfInterest poi = getItem(position);
        bindPlaceRow(convertView, poi.getName(), poi.getPointAddress(), poi.getLogoUrl(), poi.getColour());
        return convertView;
    }

    /**
     * Fills a row_place row; also used for the rows of stores.
     */
    static void bindPlaceRow(View row, String name, Address address, String logoUrl, String colour) {
        ((TextView) row.findViewById(R.id.place_name)).setText(name);

        TextView addressView = row.findViewById(R.id.place_address);
        String addressText = null;
        if (address != null) {
            addressText = TextUtils.isEmpty(address.getTown()) ? address.getAddressLine1()
                    : TextUtils.isEmpty(address.getAddressLine1()) ? address.getTown()
                    : address.getAddressLine1() + ", " + address.getTown();
        }
        addressView.setText(addressText);
        addressView.setVisibility(TextUtils.isEmpty(addressText) ? View.GONE : View.VISIBLE);

        ImageView logo = row.findViewById(R.id.place_logo);
        if (TextUtils.isEmpty(logoUrl)) {
            // Cancelling first stops an earlier request on the recycled view from replacing the
            // placeholder later.
            Picasso.get().cancelRequest(logo);
            logo.setImageResource(R.drawable.rect_placeholder);
        } else {
            Picasso.get().load(logoUrl).placeholder(R.drawable.rect_placeholder).error(R.drawable.rect_placeholder).into(logo);
        }

        // A place with no colour string gets the default tag colour; otherwise the string goes
        // through Utils.convertColor.
        row.findViewById(R.id.place_colour).setBackgroundColor(TextUtils.isEmpty(colour)
                ? row.getResources().getColor(R.color.map_tag_default) : Utils.convertColor(colour));
    }
}
