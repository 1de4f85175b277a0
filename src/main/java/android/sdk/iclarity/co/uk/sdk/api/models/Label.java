/*
 * A label's integer id and name, readable only through its getters.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class Label {

    private int id;
    private String name;

    public int getId() { return id; }

    public String getName() { return name; }
}
