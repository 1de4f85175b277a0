/*
 * Read-only view of one of the member's orders: its id, creation date, description, total amount
 * with its currency, and status. Each value is passed straight through from the SDK order.
 */
package net.lantavel.iClarityApi;

import java.util.Date;

/**
 * An order the member placed.
 */
public class Order {

    private final android.sdk.iclarity.co.uk.sdk.api.models.Order mOrder;

    public Order(android.sdk.iclarity.co.uk.sdk.api.models.Order order) {
        mOrder = order;
    }

    public long getId() {
        return mOrder.getId();
    }

    public Date getCreatedDate() {
        return mOrder.getCreatedDate();
    }

    public String getDescription() {
        return mOrder.getDescription();
    }

    public Double getTotalAmount() {
        return mOrder.getTotalAmount();
    }

    public String getCurrency() {
        return mOrder.getCurrency();
    }

    public String getStatus() {
        return mOrder.getStatus();
    }
}
