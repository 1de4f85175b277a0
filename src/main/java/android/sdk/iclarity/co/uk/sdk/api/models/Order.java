/*
 * A past order, read through getters. totalAmount is a nullable Double paired with a currency
 * string, and status is free text, not an enum.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;

public class Order {

    private long id;
    private Date createdDate;
    private String description;
    private Double totalAmount;
    private String currency;
    private String status;

    public long getId() { return id; }

    public Date getCreatedDate() { return createdDate; }

    public String getDescription() { return description; }

    public Double getTotalAmount() { return totalAmount; }

    public String getCurrency() { return currency; }

    public String getStatus() { return status; }
}
