/*
 * Binds order history rows. Unlike the adapters that copy their input, it keeps the caller's list,
 * so addItems also grows that list. Each bind looks the row's views up again, and row ids are the
 * orders' ids.
 */
package net.lantavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import net.lantavel.R;
import net.lantavel.iClarityApi.Order;

/**
 * Rows of the order history: what was bought, when, for how much, and the order's status.
 */
public class OrdersListViewAdapter extends ItemListAdapter<Order> {
    private final LayoutInflater mInflater;

    public OrdersListViewAdapter(Context context, List<Order> orders) {
        super(orders);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.item_order, parent, false);
        // Dates use the locale's medium style. Amounts show two decimals and then the currency, so
        // 12.5 with EUR shows "12.50 EUR", with the decimal mark of the device locale. A null date
        // or amount leaves its field empty.
        Order order = getItem(position);
        ((TextView) row.findViewById(R.id.orderDescription)).setText(order.getDescription());
        ((TextView) row.findViewById(R.id.orderDate)).setText(order.getCreatedDate() == null ? ""
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(order.getCreatedDate()));
        ((TextView) row.findViewById(R.id.orderAmount)).setText(order.getTotalAmount() == null ? ""
                : String.format(Locale.getDefault(), "%.2f %s", order.getTotalAmount(), order.getCurrency()));
        ((TextView) row.findViewById(R.id.orderStatus)).setText(order.getStatus());
        return row;
    }
}
