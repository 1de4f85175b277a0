package net.lantavel.iClarityApi;

/**
 * A category places and offers are labelled with, and filtered by.
 */
public class Label {

    private final android.sdk.iclarity.co.uk.sdk.api.models.Label mLabel;

    public Label(android.sdk.iclarity.co.uk.sdk.api.models.Label label) {
        mLabel = label;
    }

    /**
     * FilterLabel copies this id and name. The selection state lives there, not here.
     */
    public int getId() {
        return mLabel.getId();
    }

    public String getName() {
        return mLabel.getName();
    }
}
