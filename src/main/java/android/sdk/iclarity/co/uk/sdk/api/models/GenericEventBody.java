package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * The body of POST /api/genericEvents: the event's code and the action it records.
 */
public class GenericEventBody {

    private String eventCode;
    private GenericAction action;

    public GenericEventBody(GenericAction action) {
        // Reads the code from the action, so a null action throws NullPointerException here.
        this.eventCode = action.getActionCode();
        this.action = action;
    }

    public String getEventCode() { return eventCode; }
}
