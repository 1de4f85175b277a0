package net.lantavel.model;

/**
 * Paging state of one list of videos: the total the server reports, how many are loaded, the token
 * of the next page (null after the last page) and the row the list last showed at its top.
 */
public class Paging {
    private int mTotalCount;
    /**
     * Stays below the total while more pages remain.
     */
    private int mLoadedTotalCount;
    /**
     * Also null before the first page is loaded, so null alone does not tell a new list from a
     * finished one.
     */
    private String mNextPageToken;
    private int mVisiblePosition;

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public int getLoadedTotalCount() {
        return mLoadedTotalCount;
    }

    public void setLoadedTotalCount(int loadedTotalCount) {
        mLoadedTotalCount = loadedTotalCount;
    }

    public String getNextPageToken() {
        return mNextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        mNextPageToken = nextPageToken;
    }

    public int getVisiblePosition() {
        return mVisiblePosition;
    }

    public void setVisiblePosition(int visiblePosition) {
        mVisiblePosition = visiblePosition;
    }
}
