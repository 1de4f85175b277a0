package net.lantavel.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import net.lantavel.R;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;

/**
 * Unregisters this installation from push messages on sign-out.
 */
public class TokenManager {

    public interface OnTokenClearListener {
        void onFinish();

        void onFailure(String reason);
    }

    /**
     * Removes the push token on the server first; only when the server accepts it is the token
     * deleted locally and onFinish called. Any failure leaves the token in place and calls
     * onFailure with the server's message (or the generic error text when it has none).
     */
    public static void clearToken(final Context context, final OnTokenClearListener listener) {
        final IClarityApiClient iclarityApi = IClarityApiClient.getInstanceForApplication(context.getApplicationContext());

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Without the local token the server cannot be asked, so nothing changes on either
                // side.
                if (!task.isSuccessful()) {
                    listener.onFailure(context.getString(R.string.err_msg_500));
                    return;
                }

                // The server goes first, so a failed request leaves the token valid on both sides
                // rather than deleted here and still stored there.
                iclarityApi.removeFcmRegistration(task.getResult(), new IClarityApiListener<Void>() {
                    @Override
                    public void success(Void result) {
                        // The local deletion is not awaited; onFinish runs at once, whatever its
                        // outcome.
                        FirebaseMessaging.getInstance().deleteToken();
                        listener.onFinish();
                    }

                    @Override
                    public void failure(String errorCode, String errorMessage) {
                        // A null or empty server message becomes the generic error text, so the
                        // listener always gets something to show.
                        listener.onFailure(TextUtils.isEmpty(errorMessage)
                                ? context.getString(R.string.err_msg_500) : errorMessage);
                    }
                });
            }
        });
    }
}
