/*
 * Binds prize draw rows from a private copy of the entries and reuses rows through a ViewHolder
 * tag. Each bind sets the name, the formatted draw date, the entry count and the image. setContext
 * can swap the inflating context; while it is null, new rows inflate from the list view's own
 * context.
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
import net.lantavel.iClarityApi.PrizeDraw;

/**
 * One row per prize draw entry: image, name, draw date and the member's number of entries.
 */
public class PrizeDrawListViewAdapter extends ItemListAdapter<PrizeDraw> {

    private Context mContext;
    /**
     * The draw date shows as day-month-year; a missing date shows as empty text.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public PrizeDrawListViewAdapter(Context context, List<PrizeDraw> items) {
        super(new ArrayList<>(items));
        mContext = context;
    }

    /**
     * Replaces the context used to inflate new rows; with null, new rows inflate from the list
     * view's context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                    .inflate(R.layout.row_prize_draw, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.prizeDrawImage);
            holder.name = convertView.findViewById(R.id.prizeDrawNameTxt);
            holder.date = convertView.findViewById(R.id.prizeDrawDateTxt);
            holder.entries = convertView.findViewById(R.id.prizeDrawEntriesTxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PrizeDraw prizeDraw = getItem(position);
        holder.name.setText(prizeDraw.getName());
        holder.date.setText(prizeDraw.getDrawDate() != null ? mDateFormat.format(prizeDraw.getDrawDate()) : "");
        // pd_entries receives the member's entry count as its format argument.
        holder.entries.setText(parent.getResources().getString(R.string.pd_entries, prizeDraw.getNumberOfEntries()));
        // With no image URL, the placeholder drawable is set directly on the view.
        if (TextUtils.isEmpty(prizeDraw.getImageUrl())) {
            holder.image.setImageResource(R.drawable.rect_placeholder);
        } else {
            // fit and centerCrop size the image to the view; the placeholder covers both loading
            // and failure.
            Picasso.get().load(prizeDraw.getImageUrl()).placeholder(R.drawable.rect_placeholder)
                    .error(R.drawable.rect_placeholder).fit().centerCrop().into(holder.image);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView date;
        TextView entries;
    }
}
