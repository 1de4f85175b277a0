package android.sdk.iclarity.co.uk.sdk.api.models;

/** What an offer gives the member; the names are the values the API sends and takes. */
public enum AwardType {
    /**
     * Renaming a constant changes the JSON. An unknown server value reads as null.
     */
    Points, PointsPerMoney, Reward, PrizeDraw, Information
}
