/*
 * Paging only, for the order list. Both values are boxed Integers, so either may be null.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class OrderSearch {

    private Integer pageNumber;
    private Integer pageSize;

    public OrderSearch(Integer pageNumber, Integer pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public Integer getPageNumber() { return pageNumber; }

    public Integer getPageSize() { return pageSize; }
}
