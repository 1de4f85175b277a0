/*
 * Carries only the email address of a forgotten-password request body.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class ForgotPasswordBody {

    private String email;

    public ForgotPasswordBody(String email) {
        this.email = email;
    }
}
