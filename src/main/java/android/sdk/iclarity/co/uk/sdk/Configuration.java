package android.sdk.iclarity.co.uk.sdk;

/**
 * What IClarity.Builder.init was given: the client id the API knows the app by and the message
 * shown for server and network failures.
 */
public class Configuration {

    private final String mClientId;
    private final String mGenericErrorMessage;

    /**
     * Built by IClarity.Builder.init, which makes a new one on every call.
     */
    Configuration(String clientId, String genericErrorMessage) {
        mClientId = clientId;
        mGenericErrorMessage = genericErrorMessage;
    }

    public String getiClarityClientId() {
        return mClientId;
    }

    public String getGenericErrorMessage() {
        return mGenericErrorMessage;
    }
}
