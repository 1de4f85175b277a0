/*
 * An empty type: it declares no fields or methods of its own.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class Transaction {
}
