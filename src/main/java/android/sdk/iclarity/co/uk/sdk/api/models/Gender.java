/*
 * Three gender constants, whose declared order fixes each one's ordinal value.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public enum Gender {
    Male, Female, Unknown
}
