package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.List;

/**
 * One page of a list the API pages: the items and how many there are in all.
 */
public abstract class PagedList<T> {

    private List<T> data;
    /**
     * Counts across all pages: 45 items at 20 per page means three pages.
     */
    private int totalCount;

    public List<T> getData() { return data; }

    public int getTotalCount() { return totalCount; }
}
