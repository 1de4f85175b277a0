package net.lantavel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lantavel.R;

/**
 * Single-choice filter over a tree of items (the map's regions, the videos' categories): the items
 * are listed under their parents, indented by depth. Choosing one reports its id, "clear" reports
 * null; either closes the dialog.
 */
public class TreeFilterDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * An item of the tree; a null parent id, or one of no listed item, puts the item at the top.
     */
    public interface TreeItem {
        String getId();

        String getName();

        String getParentId();
    }

    public interface TreeFilterListener {
        void onTreeFilterChange(String selectedId);
    }

    /**
     * mItems and mDepths run in parallel: mDepths.get(i) is the depth of mItems.get(i).
     */
    private final List<TreeItem> mItems = new ArrayList<>();
    private final List<Integer> mDepths = new ArrayList<>();
    private final TreeFilterListener mListener;
    private final String mSelectedId;
    private final String mTitle;

    private TreeFilterDialog(Context context, List<? extends TreeItem> items, TreeFilterListener listener, String selectedId, String title) {
        super(context);
        mListener = listener;
        mSelectedId = selectedId;
        mTitle = title;
        if (items != null) {
            // All ids are collected first, so a parent listed after its child is still recognised.
            Set<String> ids = new HashSet<>();
            for (TreeItem item : items) {
                ids.add(item.getId());
            }
            for (TreeItem item : items) {
                // Roots are items with no parent or with a parent that is not listed. Items whose
                // parents only form a loop never reach the list.
                if (item.getParentId() == null || !ids.contains(item.getParentId())) {
                    addWithChildren(items, item, 0);
                }
            }
        }
    }

    public static TreeFilterDialog newInstance(Context context, List<? extends TreeItem> items, TreeFilterListener listener, String selectedId, String title) {
        return new TreeFilterDialog(context, items, listener, selectedId, title);
    }

    /**
     * Depth-first: each child follows its parent, in input order. For A, then B under A, then C
     * under B, the order is A (0), B (1), C (2). An item with a null id gets no children.
     */
    private void addWithChildren(List<? extends TreeItem> items, TreeItem item, int depth) {
        mItems.add(item);
        mDepths.add(depth);
        for (TreeItem child : items) {
            if (item.getId() != null && item.getId().equals(child.getParentId())) {
                addWithChildren(items, child, depth + 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tree_filter);

        ((TextView) findViewById(R.id.tree_filter_title)).setText(mTitle);
        findViewById(R.id.tree_filter_clear).setOnClickListener(this);

        // 24dp is converted to pixels, e.g. 72px at a density of 3.
        final int indent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
        ListView list = findViewById(R.id.tree_filter_list);
        list.setAdapter(new ArrayAdapter<TreeItem>(getContext(), android.R.layout.simple_list_item_single_choice, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Indented by a margin of the text, not the row's padding: the row counts its check
                // mark into its end padding, so padding set again on each bind would keep growing.
                SpannableString name = new SpannableString(mItems.get(position).getName());
                // The margin grows with depth: depth 2 gives 48dp, and a top-level item gets none.
                name.setSpan(new LeadingMarginSpan.Standard(indent * mDepths.get(position)), 0, name.length(), 0);
                row.setText(name);
                return row;
            }
        });
        list.setOnItemClickListener(this);
        // A null or unknown selected id leaves nothing checked. In single-choice mode, a later
        // match replaces an earlier one.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() != null && mItems.get(i).getId().equals(mSelectedId)) {
                list.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is not null-checked and must be given. It hears the id, which may itself be
        // null.
        mListener.onTreeFilterChange(mItems.get(position).getId());
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Only the clear button uses this listener, and it reports null.
        mListener.onTreeFilterChange(null);
        dismiss();
    }
}
