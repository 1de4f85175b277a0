package android.sdk.iclarity.co.uk.sdk.api.models;

/** Marketing channels; a channel's id is its ordinal, so the order is the API's. */
public enum MarketingChannelType {
    /**
     * Add new channels at the end; inserting or reordering shifts every later channel's id.
     */
    Email, Mobile
}
