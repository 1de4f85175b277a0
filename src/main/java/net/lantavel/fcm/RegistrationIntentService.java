/*
 * Runs push registration as queued background work. enqueueWork hands the intent to the job queue
 * under a fixed job id. onHandleWork asks the messaging library for the current token and, once it
 * arrives, passes it to the API client to store. The intent's contents are never read.
 */
package net.lantavel.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import net.lantavel.iClarityApi.IClarityApiClient;

/**
 * Registers this installation for push messages: gets the push token and sends it to the server.
 * The server answer is only logged (by IClarityApiClient); nothing waits for it.
 */
public class RegistrationIntentService extends JobIntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        // Every caller uses the same JOB_ID, which is what puts all this service's work into one
        // queue.
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final IClarityApiClient iclarityApi = IClarityApiClient.getInstanceForApplication(getApplicationContext());

        // The token arrives asynchronously, so onHandleWork returns before this listener runs, and
        // the job can count as done before the token is stored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the error is logged and nothing is sent; no retry is scheduled here.
                if (!task.isSuccessful()) {
                    Log.e(TAG, "Fetching the push token failed", task.getException());
                    return;
                }
                iclarityApi.storeFcmRegistration(task.getResult(), null);
            }
        });
    }
}
