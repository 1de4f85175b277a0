package net.lantavel.iClarityApi;

/**
 * A step that completes an offer; a code starting "done-" is one the member confirms in the app.
 */
public class OfferQualificationAction {

    private final String mCode;

    /**
     * Only Offer builds these, one for each qualification event code.
     */
    OfferQualificationAction(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
