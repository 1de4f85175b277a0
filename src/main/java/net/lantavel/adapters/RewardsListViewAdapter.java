/*
 * Binds reward rows for a list view and reuses each row's views through a holder kept in the row's
 * tag, so findViewById runs only when a row is first inflated. The adapter gets a copy of the list
 * given to the constructor, so later changes to the caller's list do not reach it. An explicit
 * context, which can be replaced after construction, is used before the parent's for inflating and
 * for strings.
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
import net.lantavel.iClarityApi.Reward;

/**
 * One row per reward of the member: image, name, value and the date it is valid to.
 */
public class RewardsListViewAdapter extends ItemListAdapter<Reward> {

    private Context mContext;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public RewardsListViewAdapter(Context context, List<Reward> items) {
        super(new ArrayList<>(items));
        mContext = context;
    }

    /**
     * Affects only later getView calls; passing null makes getView fall back to the parent's
     * context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = mContext != null ? mContext : parent.getContext();
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_reward, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.rewardImage);
            holder.name = convertView.findViewById(R.id.rewardNameTxt);
            holder.value = convertView.findViewById(R.id.rewardValueTxt);
            holder.validTo = convertView.findViewById(R.id.rewardValidToTxt);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder stored in its tag when it was inflated
            // above.
            holder = (ViewHolder) convertView.getTag();
        }

        Reward reward = getItem(position);
        holder.name.setText(reward.getName());
        holder.value.setText(reward.getValueText(context));
        // Visibility is set in both branches because a recycled row may still show the previous
        // reward's date.
        if (reward.getExpirationDate() != null) {
            holder.validTo.setText(context.getString(R.string.rw_valid_to_date, mDateFormat.format(reward.getExpirationDate())));
            holder.validTo.setVisibility(View.VISIBLE);
        } else {
            holder.validTo.setVisibility(View.GONE);
        }
        // An empty or null URL gets the placeholder at once; setting it here also keeps a recycled
        // row from showing another reward's image.
        if (TextUtils.isEmpty(reward.getImageUrl())) {
            holder.image.setImageResource(R.drawable.rect_placeholder);
        } else {
            Picasso.get().load(reward.getImageUrl()).placeholder(R.drawable.rect_placeholder)
                    .error(R.drawable.rect_placeholder).fit().centerCrop().into(holder.image);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView value;
        TextView validTo;
    }
}
