/*
 * A PagedList fixed to LoyaltyMemberReward items, adding no members of its own.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class LoyaltyMemberRewardList extends PagedList<LoyaltyMemberReward> {
}
