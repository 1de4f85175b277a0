/*
 * Fills the detail layout from the PrizeDraw that newInstance parcels into the arguments: name,
 * draw date, entry count, an optional image and the description. BaseSeeMore.loadDescription
 * renders the description into the WebView that getDescriptionView returns. The close button pops
 * this screen off the parent's back stack.
 */
package net.lantavel.fragments.membership.prizedraw;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lantavel.R;
import net.lantavel.fragments.common.BaseSeeMore;
import net.lantavel.iClarityApi.PrizeDraw;
import net.lantavel.utils.Size;
import net.lantavel.utils.Utils;

/**
 * Detail screen of one prize draw entry: image, name, draw date, the member's entries and the
 * description.
 */
public class PrizeDrawSeeMoreFragment extends BaseSeeMore implements View.OnClickListener {

    private static final String TAG = PrizeDrawSeeMoreFragment.class.getSimpleName();
    private static final String EXTRA_PRIZE_DRAW = "PrizeDraw";

    private WebView mDescription;

    public static Fragment newInstance(PrizeDraw prizeDraw) {
        PrizeDrawSeeMoreFragment fragment = new PrizeDrawSeeMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PRIZE_DRAW, prizeDraw);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prize_draw_see_more, container, false);
        // The screen must be built through newInstance; without this argument prizeDraw is null
        // and every line below depends on it.
        PrizeDraw prizeDraw = getArguments().getParcelable(EXTRA_PRIZE_DRAW);

        ((TextView) v.findViewById(R.id.nameTxt)).setText(prizeDraw.getName());

        TextView drawDateTxt = v.findViewById(R.id.drawDateTxt);
        TextView drawDateValueTxt = v.findViewById(R.id.drawDateValueTxt);
        // With no draw date, both the label and the value are hidden, so the layout shows no empty
        // row.
        if (prizeDraw.getDrawDate() != null) {
            drawDateValueTxt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(prizeDraw.getDrawDate()));
        } else {
            drawDateTxt.setVisibility(View.GONE);
            drawDateValueTxt.setVisibility(View.GONE);
        }

        ((TextView) v.findViewById(R.id.entriesValueTxt)).setText(String.valueOf(prizeDraw.getNumberOfEntries()));

        ImageView image = v.findViewById(R.id.image);
        // With an empty or missing URL no load is started and the view keeps what the layout gives
        // it; a failed load shows the placeholder.
        if (!TextUtils.isEmpty(prizeDraw.getImageUrl())) {
            // The image is resized to the app's default image size, so detail images load at the
            // same dimensions.
            Size defaultImageSize = Utils.getDefaultImageSize(getContext());
            Picasso.get()
                    .load(prizeDraw.getImageUrl())
                    .resize(defaultImageSize.getWidth(), defaultImageSize.getHeight())
                    .placeholder(R.drawable.rect_placeholder)
                    .error(R.drawable.rect_placeholder)
                    .into(image);
        }

        mDescription = v.findViewById(R.id.descriptionTxt);
        // A transparent background lets the layout's colour show behind the rendered HTML.
        mDescription.setBackgroundColor(Color.TRANSPARENT);
        // mDescription must be set before this call, because loadDescription reads it through
        // getDescriptionView. There the colour loses its alpha and becomes a hex string; for
        // example, 0xFF333333 becomes "#333333".
        loadDescription(prizeDraw.getDescription(), getResources().getColor(R.color.pdsm_text));

        v.findViewById(R.id.closeBtn).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected WebView getDescriptionView() {
        // Null until onCreateView has run.
        return mDescription;
    }
}
