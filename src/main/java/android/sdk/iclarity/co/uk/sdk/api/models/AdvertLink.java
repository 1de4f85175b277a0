package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * A link a place or a scanned code leads to; a code ending in "_video" marks a video.
 */
public class AdvertLink {

    private String code;
    private String url;
    private String informationText;
    private String seeMoreLink;
    /**
     * Reads false when the response leaves fullMode out, because a primitive cannot be null.
     */
    private boolean fullMode;

    public String getCode() { return code; }

    public String getUrl() { return url; }

    public String getInformationText() { return informationText; }

    public String getSeeMoreLink() { return seeMoreLink; }

    public boolean isFullMode() { return fullMode; }
}
