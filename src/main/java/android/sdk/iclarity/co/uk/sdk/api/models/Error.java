package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Map;

/**
 * A failed request as listeners see it: a code such as "unauthorized" or the server's OAuth
 * error, a message, and per-field validation messages when the server sent any.
 */
public class Error {

    private final String code;
    private final String message;
    private final Map<String, String> fieldErrors;

    public Error(String code, String message, Map<String, String> fieldErrors) {
        this.code = code;
        this.message = message;
        this.fieldErrors = fieldErrors;
    }

    public String getCode() { return code; }

    public String getMessage() { return message; }

    @Override
    public String toString() {
        // fieldErrors is appended only when present, so a plain error prints as "code: message"; a
        // null code or message prints as "null".
        return code + ": " + message + (fieldErrors != null ? " " + fieldErrors : "");
    }
}
