package net.lantavel.iClarityApi;

/**
 * The answer to one IClarityApiClient request: success with its result, or failure with the
 * SDK's error code and message.
 */
public interface IClarityApiListener<T> {

    void success(T result);

    /**
     * The failure path. Code and message are the SDK's, passed on as they are.
     */
    void failure(String code, String message);
}
