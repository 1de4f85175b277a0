/*
 * Lists filter labels as check boxes. The ticked state lives on the FilterLabel objects, not in
 * the views. updateLabels swaps in the caller's list, and getView binds each reused check box to
 * the label at its position. A click writes the box's new state back to that label, then calls the
 * listener, which can read getSelectedCount. Row ids are the labels' own ids.
 */
package net.lantavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;
import net.lantavel.iClarityApi.FilterLabel;

/**
 * One check box row per label of the offers filter. Ticking a row changes its FilterLabel in
 * place and tells the listener that the number of picked labels changed.
 */
public class LabelListAdapter extends BaseAdapter {

    public interface LabelsCountChangeListener {
        void onLabelsCountChange();
    }

    private final Context mContext;
    private final LabelsCountChangeListener mListener;
    /**
     * Starts empty, so the list shows zero rows until the first updateLabels.
     */
    private List<FilterLabel> mLabels = new ArrayList<>();

    public LabelListAdapter(Context context, LabelsCountChangeListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * The adapter's own list (not a copy): the rows show and change these labels.
     */
    public List<FilterLabel> getLabels() {
        return mLabels;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public void updateLabels(List<FilterLabel> labels) {
        mLabels = labels;
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Scans all labels on each call; three labels with two ticked give 2.
        int count = 0;
        for (FilterLabel label : mLabels) {
            if (label.isSelected()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return mLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return mLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mLabels.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is cast straight to CheckBox, which works while the root of
        // filter_label_item is a CheckBox.
        CheckBox checkBox = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.filter_label_item, parent, false));

        final FilterLabel label = mLabels.get(position);
        checkBox.setText(label.getName());
        checkBox.setChecked(label.isSelected());
        // A new listener replaces the recycled row's old one, so a click updates the label now at
        // this position, not the one the view showed before.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check box has already toggled itself when onClick runs, so isChecked is the
                // new state.
                label.setSelected(((CheckBox) view).isChecked());
                mListener.onLabelsCountChange();
            }
        });
        return checkBox;
    }
}
