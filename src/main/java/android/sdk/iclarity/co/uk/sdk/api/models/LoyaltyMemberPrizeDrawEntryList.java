/*
 * One page of the member's prize-draw entries, with their total count.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class LoyaltyMemberPrizeDrawEntryList extends PagedList<LoyaltyMemberPrizeDrawEntry> {
}
