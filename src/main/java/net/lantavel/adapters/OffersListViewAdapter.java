/*
 * Binds offer rows from a private copy of the offers. Row ids come from the offers, so a click
 * handler receives the offer id. Each row hides its value, location and end-date lines when there
 * is nothing to show. It sets the visibility on every bind, because a recycled row would otherwise
 * keep another offer's state. Images load through Picasso into the held ImageView.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lantavel.R;
import net.lantavel.iClarityApi.Offer;

/**
 * One row per offer: image, name, reward value, store or retailer, and the last valid day.
 */
public class OffersListViewAdapter extends ItemListAdapter<Offer> {
    private Context mContext;
    /**
     * The end date shows as day-month-year.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public OffersListViewAdapter(Context context, List<Offer> offers) {
        super(new ArrayList<>(offers));
        mContext = context;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the offer's id, not the position that the base class returns.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.offers_list_item, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.offer_item_image);
            holder.name = convertView.findViewById(R.id.offer_item_name);
            holder.value = convertView.findViewById(R.id.offer_item_value);
            holder.location = convertView.findViewById(R.id.offer_item_location);
            holder.validTo = convertView.findViewById(R.id.offer_item_valid_to);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Offer offer = getItem(position);
        holder.name.setText(offer.getName());

        // An offer with no reward, or a reward that gives no text, hides the value line.
        String valueText = offer.getReward() != null ? offer.getReward().getRewardValueText(mContext) : null;
        holder.value.setText(valueText);
        holder.value.setVisibility(TextUtils.isEmpty(valueText) ? View.GONE : View.VISIBLE);

        // The store's name comes first and the retailer's is the fallback; with neither, the line
        // is hidden.
        String location = offer.getStore() != null ? offer.getStore().getName()
                : offer.getRetailer() != null ? offer.getRetailer().getName() : null;
        holder.location.setText(location);
        holder.location.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);

        if (offer.getEndDate() != null) {
            // offer_valid_to takes the formatted end date as its format argument.
            holder.validTo.setText(mContext.getString(R.string.offer_valid_to, mDateFormat.format(offer.getEndDate())));
            holder.validTo.setVisibility(View.VISIBLE);
        } else {
            holder.validTo.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(offer.getImageUrl())) {
            // fit and centerCrop scale the image to the view's size; the placeholder shows while
            // the image loads and if it fails.
            Picasso.get().load(offer.getImageUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.rect_placeholder)
                    .error(R.drawable.rect_placeholder)
                    .into(holder.image);
        } else {
            // Loading the placeholder through Picasso replaces any request still pending for this
            // recycled view, so an earlier offer's image cannot land on this row later.
            Picasso.get().load(R.drawable.rect_placeholder).into(holder.image);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView value;
        TextView location;
        TextView validTo;
    }
}
