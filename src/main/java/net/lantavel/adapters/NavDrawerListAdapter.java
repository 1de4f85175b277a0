package net.lantavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.lantavel.R;
import net.lantavel.utils.NavDrawerItem;

/**
 * The navigation drawer rows: icon and title of each item. It shows the list it is given, which
 * the activity changes in place before calling notifyDataSetChanged.
 */
public class NavDrawerListAdapter extends ItemListAdapter<NavDrawerItem> {

    private final Context mContext;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        // Not copied, so the activity's changes to its list show after notifyDataSetChanged, and
        // addItems appends to that same list.
        super(navDrawerItems);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent supplies the layout params, but false leaves attaching the row to the
            // ListView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
        }

        NavDrawerItem item = getItem(position);
        ImageView icon = convertView.findViewById(R.id.drawer_item_icon);
        TextView title = convertView.findViewById(R.id.drawer_item_title);
        icon.setImageResource(item.getIcon());
        title.setText(item.getTitle());
        return convertView;
    }
}
