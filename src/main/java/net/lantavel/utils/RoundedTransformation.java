package net.lantavel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the loaded bitmap with the given radius.
 */
public class RoundedTransformation implements Transformation {

    /**
     * Which corners are rounded.
     */
    public enum Corners {
        ALL
    }

    private final int mRadius;
    private final Corners mCorners;

    /**
     * The radius is in bitmap pixels; 0 gives square corners.
     */
    public RoundedTransformation(int radius, Corners corners) {
        mRadius = radius;
        mCorners = corners;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners come out transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader covers a rectangle of exactly the source's size, so the CLAMP edge never
        // shows.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), mRadius, mRadius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results under this key, so anything that changes the output must be part
        // of it.
        return "rounded(radius=" + mRadius + ", corners=" + mCorners.name() + ")";
    }
}
