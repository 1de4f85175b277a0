// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (the push
// service is not available here): the token calls. The stand-in hands out one token per process
// until it is deleted; the next getToken after deleteToken hands out a new one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String mToken;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (mToken == null) {
            // Real tokens outlive the process; this one does not.
            mToken = "push-token-" + UUID.randomUUID();
        }
        return Tasks.forResult(mToken);
    }

    public synchronized Task<Void> deleteToken() {
        mToken = null;
        return Tasks.forResult(null);
    }
}
