/*
 * Binds a place's offers as rows of name and image, from a private copy of the list. Rows are
 * reused without a ViewHolder, so their views are looked up on each bind.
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
import net.lantavel.iClarityApi.Offer;

/**
 * The offers of a place: one row per offer with its image and name.
 */
public class PlacesOfferListViewAdapter extends ItemListAdapter<Offer> {
    private final Context mContext;

    public PlacesOfferListViewAdapter(Context context, List<Offer> offers) {
        super(new ArrayList<>(offers));
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_place_offer, parent, false);
        }
        Offer offer = getItem(position);
        ((TextView) convertView.findViewById(R.id.place_offer_name)).setText(offer.getName());

        ImageView image = convertView.findViewById(R.id.place_offer_image);
        // With no image URL, any load still running for this recycled view is cancelled first, so
        // a previous offer's image cannot finish later over the placeholder.
        if (TextUtils.isEmpty(offer.getImageUrl())) {
            Picasso.get().cancelRequest(image);
            image.setImageResource(R.drawable.rect_placeholder);
        } else {
            // The placeholder shows while the image loads and if the load fails.
            Picasso.get().load(offer.getImageUrl()).placeholder(R.drawable.rect_placeholder).error(R.drawable.rect_placeholder).into(image);
        }
        return convertView;
    }
}
