package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPoint;

import java.util.Date;

/**
 * One line of the member's points history.
 */
public class PointHistoryItem {

    private final LoyaltyMemberPoint mPoint;

    /**
     * Each getter reads the wrapped SDK point on every call.
     */
    public PointHistoryItem(LoyaltyMemberPoint point) {
        mPoint = point;
    }

    public Date getDate() {
        return mPoint.getDate();
    }

    public String getDescription() {
        return mPoint.getDescription();
    }

    /** Points earned, or spent when negative. */
    public double getPoints() {
        // The sign tells earning from spending.
        return mPoint.getPoints();
    }
}
