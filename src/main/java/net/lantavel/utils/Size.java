package net.lantavel.utils;

/**
 * A width and height in pixels, e.g. the size an image is loaded at.
 */
public class Size {
    private final int mWidth;
    private final int mHeight;

    /**
     * Stored as given; zero or negative sizes are not rejected.
     */
    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
