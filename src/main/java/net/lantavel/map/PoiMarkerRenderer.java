/*
 * MarkerManager calls this for each place: getMarkerOptions builds a fresh bitmap per place, and
 * isCluster decides both the drawing and which click callback fires. Logos are only read from the
 * BitmapCache, never fetched here, so a place whose logo is not cached yet gets a bare pin.
 */
package net.lantavel.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import net.lantavel.R;
import net.lantavel.iClarityApi.PointOfInterest;
import net.lantavel.utils.ColorTransformation;
import net.lantavel.utils.Utils;
import net.lantavel.utils.remote.image.BitmapCache;

/**
 * Draws points of interest as markers: the marker pin in the place's colour, with the place's logo
 * (when it is in the BitmapCache) or, for a cluster, the number of places it holds in its head.
 */
public class PoiMarkerRenderer implements MarkerManager.Renderer<PointOfInterest> {
    private final Bitmap mPin;
    private final int mClusterColor;
    private final int mInset;

    public PoiMarkerRenderer(Activity activity) {
        // Decoded once and only ever copied, so every marker starts from the untouched pin.
        mPin = BitmapFactory.decodeResource(activity.getResources(), R.drawable.marker_icon);
        mClusterColor = activity.getResources().getColor(R.color.colorPrimary);
        mInset = (int) (4 * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public MarkerOptions getMarkerOptions(PointOfInterest poi) {
        return new MarkerOptions().position(poi.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(getIcon(poi)));
    }

    @Override
    public boolean isCluster(PointOfInterest poi) {
        return poi.getCount() > 1;
    }

    private Bitmap getIcon(PointOfInterest poi) {
        // A mutable copy is needed because the Canvas draws into it and ColorTransformation
        // recycles the bitmap it is given, which must not be mPin.
        Bitmap pin = mPin.copy(Bitmap.Config.ARGB_8888, true);
        if (isCluster(poi)) {
            // A cluster takes the primary colour, ignoring any place colour.
            pin = new ColorTransformation(mClusterColor).transform(pin);
        } else if (!TextUtils.isEmpty(poi.getColour())) {
            pin = new ColorTransformation(Utils.convertColor(poi.getColour())).transform(pin);
        }
        // With a 96 px wide pin and an 8 px inset the head spans 8 to 88 on both axes, 80 x 80 px.
        Canvas canvas = new Canvas(pin);
        // The head of the pin is the square at its top; the logo or the count goes there.
        Rect head = new Rect(mInset, mInset, pin.getWidth() - mInset, pin.getWidth() - mInset);
        if (isCluster(poi)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(head.height() / 2f);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the digits vertically in the head.
            canvas.drawText(String.valueOf(poi.getCount()), head.exactCenterX(),
                    head.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        } else {
            Bitmap logo = TextUtils.isEmpty(poi.getLogoUrl()) ? null : BitmapCache.getInstance().get(poi.getLogoUrl());
            if (logo != null) {
                canvas.drawBitmap(logo, null, head, new Paint(Paint.FILTER_BITMAP_FLAG));
            }
        }
        return pin;
    }
}
