/*
 * The constructor fixes the format and converts the size to pixels. Call execute with the content
 * as its first parameter. onPreExecute and onPostExecute forward to the optional callbacks, and
 * doInBackground turns the ZXing bit matrix into a black-and-white bitmap. The callbacks are
 * dropped after the result is delivered.
 */
package net.lantavel.utils.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes a string as a barcode image of the given format and size off the UI thread.
 * onPreGenerate runs before the work starts and onPostGenerate gets the bitmap (null if the content
 * cannot be encoded) on the UI thread.
 */
public class BarcodeGenerator extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = BarcodeGenerator.class.getSimpleName();

    private final BarcodeFormat mFormat;
    private final int mWidth;
    private final int mHeight;
    private BarcodeGeneratorCallbacks mCallbacks;

    public interface BarcodeGeneratorCallbacks {
        void onPreGenerate();

        void onPostGenerate(Bitmap code, BarcodeFormat format);
    }

    /**
     * Width and height are in dp and converted to pixels with the display density.
     */
    public BarcodeGenerator(Context context, BarcodeFormat format, float width, float height, BarcodeGeneratorCallbacks callbacks) {
        mFormat = format;
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 150 dp at density 2.0 gives 300 px.
        mWidth = Math.round(width * density);
        mHeight = Math.round(height * density);
        // The callbacks may be null; each call to them checks for this.
        mCallbacks = callbacks;
    }

    @Override
    protected void onPreExecute() {
        if (mCallbacks != null) {
            mCallbacks.onPreGenerate();
        }
    }

    @Override
    protected Bitmap doInBackground(String... contents) {
        String content = contents[0];
        // Null or empty content skips encoding and passes null to onPostGenerate.
        if (content == null || content.length() == 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 is the character set used to encode non-ASCII content, and a margin of 1 keeps the
        // quiet zone narrow.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, mFormat, mWidth, mHeight, hints);
            // The matrix size can differ from mWidth and mHeight, so the bitmap is sized from the
            // matrix itself.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row: pixel (x, y) is at y * width + x, so with width
                // 300, point (5, 2) is at index 605.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.e(TAG, "Cannot encode " + mFormat + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mCallbacks != null) {
            mCallbacks.onPostGenerate(bitmap, mFormat);
        }
        // The callbacks are cleared so the finished task no longer holds them.
        mCallbacks = null;
    }
}
