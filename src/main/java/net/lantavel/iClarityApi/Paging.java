package net.lantavel.iClarityApi;

/**
 * Paging state of a list that loads page by page: the last page loaded, the page size, the rows
 * counted as loaded, the server's total and the first visible row to restore after a page is added.
 */
public class Paging {
    /**
     * Every page uses this size, because there is no setter for mSizePage.
     */
    private static final int DEFAULT_SIZE_PAGE = 20;

    /**
     * Set by callers, so it can differ from the page number times the page size.
     */
    private long mLoadedTotalCount = 0;
    private long mTotalCount = 0;
    /**
     * 0 before any page is set.
     */
    private int mNumberPage = 0;
    private int mSizePage = DEFAULT_SIZE_PAGE;
    /**
     * The list position to restore after a page is added, so the view keeps its place.
     */
    private int mVisiblePosition = 0;

    public long getLoadedTotalCount() {
        return mLoadedTotalCount;
    }

    public void setLoadedTotalCount(long loadedTotalCount) {
        mLoadedTotalCount = loadedTotalCount;
    }

    public long getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(long totalCount) {
        mTotalCount = totalCount;
    }

    public int getNumberPage() {
        return mNumberPage;
    }

    public void setNumberPage(int numberPage) {
        mNumberPage = numberPage;
    }

    public int getSizePage() {
        return mSizePage;
    }

    public int getVisiblePosition() {
        return mVisiblePosition;
    }

    public void setVisiblePosition(int visiblePosition) {
        mVisiblePosition = visiblePosition;
    }
}
