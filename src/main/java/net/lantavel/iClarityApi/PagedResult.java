package net.lantavel.iClarityApi;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of results and the number of results on all pages.
 */
public class PagedResult<T> {

    /**
     * The list is final and returned as it is, so it is never null and callers fill it through
     * getData.
     */
    private final List<T> mData = new ArrayList<>();
    /**
     * The total across all pages. It stays 0 until it is set.
     */
    private long mTotalCount;

    public List<T> getData() {
        return mData;
    }

    public long getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(long totalCount) {
        mTotalCount = totalCount;
    }
}
