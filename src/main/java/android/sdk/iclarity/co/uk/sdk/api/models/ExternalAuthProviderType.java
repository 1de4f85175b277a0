package android.sdk.iclarity.co.uk.sdk.api.models;

/** Social sign-in providers an account can be registered with. */
public enum ExternalAuthProviderType {
    Facebook, Google
}
