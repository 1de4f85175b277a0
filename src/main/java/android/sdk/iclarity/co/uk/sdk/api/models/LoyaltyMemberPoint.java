package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;

/**
 * One movement of the member's points: when, what for, and how many (negative when spent).
 */
public class LoyaltyMemberPoint {

    private Date date;
    private String description;
    /**
     * Primitive, so it is never null; spent points are negative, such as -250.
     */
    private double points;

    public Date getDate() { return date; }

    public String getDescription() { return description; }

    public double getPoints() { return points; }
}
