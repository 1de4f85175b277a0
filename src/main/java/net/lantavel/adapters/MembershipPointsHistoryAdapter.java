/*
 * Binds points history rows from a private copy of the items, so pages added through addItems
 * leave the caller's list alone. getView reuses rows through a ViewHolder tag. It formats each
 * movement's date, shows its text, and shows its points rounded and coloured by sign.
 */
package net.lantavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lantavel.R;
import net.lantavel.iClarityApi.PointHistoryItem;

/**
 * One row per points movement: date, description and the points gained (+) or spent (-).
 */
public class MembershipPointsHistoryAdapter extends ItemListAdapter<PointHistoryItem> {

    private Context mContext;
    /**
     * Formats dates as day-month-year with two-digit day and month; a missing date shows as empty
     * text.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public MembershipPointsHistoryAdapter(Context context, List<PointHistoryItem> items) {
        super(new ArrayList<>(items));
        mContext = context;
    }

    /**
     * Replaces the context used to inflate new rows; with null, new rows inflate from the list
     * view's own context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                    .inflate(R.layout.row_points_history, parent, false);
            holder = new ViewHolder();
            holder.date = convertView.findViewById(R.id.pointsDateTxt);
            holder.description = convertView.findViewById(R.id.pointsDescriptionTxt);
            holder.points = convertView.findViewById(R.id.pointsValueTxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PointHistoryItem item = getItem(position);
        holder.date.setText(item.getDate() != null ? mDateFormat.format(item.getDate()) : "");
        holder.description.setText(item.getDescription());

        // Points are rounded to the nearest whole number first: 12.5 becomes 13 and shows "+13",
        // -3.4 becomes -3 and shows "-3", and 0.4 becomes 0 and shows "0" with no sign.
        long rounded = Math.round(item.getPoints());
        holder.points.setText(rounded > 0 ? "+" + rounded : String.valueOf(rounded));
        // Only negative totals get the spent colour; zero gets the gained colour.
        holder.points.setTextColor(parent.getResources().getColor(rounded < 0 ? R.color.ms_points_spent : R.color.ms_points_gained));
        return convertView;
    }

    private static class ViewHolder {
        TextView date;
        TextView description;
        TextView points;
    }
}
