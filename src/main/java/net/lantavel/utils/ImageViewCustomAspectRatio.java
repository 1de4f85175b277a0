package net.lantavel.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose height follows its width: height = width / aspect ratio (e.g. 1.5 gives 3:2).
 * A ratio of 0 leaves the normal measuring.
 */
public class ImageViewCustomAspectRatio extends AppCompatImageView {
    private float mAspectRatio = 0f;

    public ImageViewCustomAspectRatio(Context context) {
        super(context);
    }

    public ImageViewCustomAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        // requestLayout makes a new ratio take effect without waiting for another layout change.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first, then replaces the height and ignores the parent's height
        // limits. For example, width 300 with ratio 1.5 gives height 200.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / mAspectRatio));
        }
    }
}
