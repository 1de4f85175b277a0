package android.sdk.iclarity.co.uk.sdk.api.models;

/** Kinds of reward; the names are the API's values. */
public enum RewardType {
    /**
     * Renaming a constant changes the value exchanged with the API.
     */
    MoneyOff, PercentOff, Gift
}
