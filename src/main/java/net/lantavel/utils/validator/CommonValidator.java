/*
 * True only for a non-empty string that fully matches Android's built-in email address pattern.
 */
package net.lantavel.utils.validator;

import android.text.TextUtils;
import android.util.Patterns;

public class CommonValidator {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
