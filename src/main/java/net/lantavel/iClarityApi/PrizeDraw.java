/*
 * Wraps the SDK's prize-draw entry so screens can show its name, description, image, draw date and
 * the member's number of entries. The entry can also be passed between screens as JSON through a
 * Parcel.
 */
package net.lantavel.iClarityApi;

import android.os.Parcel;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMemberPrizeDrawEntry;

import java.util.Date;

/**
 * A prize draw the member has entered.
 */
public class PrizeDraw extends ParcelableModel<LoyaltyMemberPrizeDrawEntry> {

    /**
     * Parses the entry back from the JSON string that writeToParcel wrote.
     */
    public static final Creator<PrizeDraw> CREATOR = new Creator<PrizeDraw>() {
        @Override
        public PrizeDraw createFromParcel(Parcel in) {
            return new PrizeDraw(read(in, LoyaltyMemberPrizeDrawEntry.class));
        }

        @Override
        public PrizeDraw[] newArray(int size) {
            return new PrizeDraw[size];
        }
    };

    public PrizeDraw(LoyaltyMemberPrizeDrawEntry entry) {
        super(entry);
    }

    public String getName() {
        return mModel.getName();
    }

    public String getDescription() {
        return mModel.getDescription();
    }

    public String getImageUrl() {
        return mModel.getImageUrl();
    }

    public Date getDrawDate() {
        return mModel.getDrawDate();
    }

    public int getNumberOfEntries() {
        return mModel.getNumberOfEntries();
    }
}
