/*
 * Fills store rows through the static row binder of the points-of-interest adapter, passing the
 * store's name and address. When the store has a point of interest it also passes that point's
 * logo URL and colour, otherwise nulls. The rank label is filled on every row, and only its
 * visibility depends on the ranked flag.
 */
package net.lantavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;
import net.lantavel.iClarityApi.PlaceStore;
import net.lantavel.iClarityApi.PointOfInterest;

/**
 * One row per store: its colour, logo, name and address; a ranked list (the most active places)
 * also numbers the rows.
 */
public class StorePlacesListViewAdapter extends ItemListAdapter<PlaceStore> {
    private final Context mContext;
    private final boolean mRanked;

    public StorePlacesListViewAdapter(Context context, List<PlaceStore> stores, boolean ranked) {
        super(new ArrayList<>(stores));
        mContext = context;
        mRanked = ranked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_place, parent, false);
        }
        PlaceStore store = getItem(position);
        PointOfInterest poi = store.getPointOfInterest();
        PoiPlacesListViewAdapter.bindPlaceRow(convertView, store.getName(), store.getAddress(),
                poi != null ? poi.getLogoUrl() : null, poi != null ? poi.getColour() : null);

        TextView rank = convertView.findViewById(R.id.place_rank);
        // One-based, so the row at position 0 reads 1.
        rank.setText(String.valueOf(position + 1));
        rank.setVisibility(mRanked ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
