package net.lantavel.iClarityApi;

/**
 * A link from a place or a scanned code; a code ending in "_video" marks a video.
 */
public class AdvertLink {

    private final android.sdk.iclarity.co.uk.sdk.api.models.AdvertLink mLink;

    /**
     * Each getter reads the wrapped SDK link on every call.
     */
    public AdvertLink(android.sdk.iclarity.co.uk.sdk.api.models.AdvertLink link) {
        mLink = link;
    }

    /**
     * The code's "_video" ending is what marks a video link.
     */
    public String getCode() {
        return mLink.getCode();
    }

    public String getUrl() {
        return mLink.getUrl();
    }

    public String getInformationText() {
        return mLink.getInformationText();
    }

    public String getSeeMoreLink() {
        return mLink.getSeeMoreLink();
    }

    public boolean isFullMode() {
        return mLink.isFullMode();
    }
}
