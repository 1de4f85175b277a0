package net.lantavel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

/**
 * Tints a bitmap with one colour, keeping its shape (alpha), e.g. the default marker in a place's
 * colour.
 */
public class ColorTransformation implements Transformation {
    private final int mColor;

    public ColorTransformation(int color) {
        mColor = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The source is recycled below, so callers must pass a bitmap they no longer need.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the source's alpha and replaces every colour with mColor, so transparent
        // parts stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));
        new Canvas(output).drawBitmap(source, 0, 0, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so different colours must give different keys.
        return "color(" + Integer.toHexString(mColor) + ")";
    }
}
