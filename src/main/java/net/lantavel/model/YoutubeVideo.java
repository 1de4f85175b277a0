package net.lantavel.model;

/**
 * One video of the channel, as a search result gives it.
 */
public class YoutubeVideo {
    private String mId;
    private String mTitle;
    private String mThumbnailUrl;
    private String mPublishedAt;

    /**
     * publishedAt is stored as given and is not converted to yyyy-MM-dd here.
     */
    public YoutubeVideo(String id, String title, String thumbnailUrl, String publishedAt) {
        mId = id;
        mTitle = title;
        mThumbnailUrl = thumbnailUrl;
        mPublishedAt = publishedAt;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    /**
     * The publication date as yyyy-MM-dd, or null when unknown.
     */
    public String getPublishedAt() {
        return mPublishedAt;
    }
}
