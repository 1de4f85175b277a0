/*
 * Pairs the current and the new password for a change request; both are set once in the
 * constructor and have no setters.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class ChangePassword {

    private String currentPassword;
    private String newPassword;

    public ChangePassword(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    public String getCurrentPassword() { return currentPassword; }

    public String getNewPassword() { return newPassword; }
}
