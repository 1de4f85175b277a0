package android.sdk.iclarity.co.uk.sdk;

/**
 * How campaign notifications look: the small icon, an optional accent colour, and sound and
 * vibration, which are on.
 */
public class NotificationConfig {

    /**
     * 0 when Builder.notificationIcon was not called before init. It is stored as given.
     */
    private final int mImageResId;
    private final Integer mImageColor;

    NotificationConfig(int imageResId, Integer imageColor) {
        mImageResId = imageResId;
        mImageColor = imageColor;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public Integer getImageColor() {
        return mImageColor;
    }

    /**
     * Fixed: no setting turns sound or vibration off.
     */
    public boolean enableSound() {
        return true;
    }

    public boolean enableVibration() {
        return true;
    }
}
