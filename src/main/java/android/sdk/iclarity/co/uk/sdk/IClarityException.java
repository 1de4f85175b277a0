package android.sdk.iclarity.co.uk.sdk;

/**
 * Thrown on the calling thread when a request is missing a value it needs.
 */
public class IClarityException extends RuntimeException {

    /**
     * Unchecked, so callers need no throws clause or try block.
     */
    public IClarityException(String message) {
        super(message);
    }
}
