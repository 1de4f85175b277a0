package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * A link a place or a scanned code leads to; a code ending in "_video" marks a video.
 */
public class AdvertLink {

    private String code;
    private String url;

    public String getCode() { return code; }

    public String getUrl() { return url; }
}
