package net.lantavel;

import android.app.Application;
import android.content.Context;

import net.lantavel.iClarityApi.IClarityApiClient;

/**
 * The application: starts the API client (and with it the SDK) once per process, keeps the
 * application context for code that has none at hand, and holds the process-wide "a load is
 * running" flag that screens set around their requests.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate has run.
     */
    private static Context sContext;
    /**
     * One flag for the whole process, not one per screen.
     */
    private static boolean sIsLoading = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // Called for its effect; the returned client is not kept here.
        IClarityApiClient.getInstanceForApplication(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean getIsLoading() {
        return sIsLoading;
    }

    public static void setLoading(boolean isLoading) {
        sIsLoading = isLoading;
    }
}
