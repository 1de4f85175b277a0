package android.sdk.iclarity.co.uk.sdk;

import android.os.Handler;
import android.os.Looper;

public class Utils {

    /**
     * Bound to the main looper when the class loads, so posting works from any thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the runnable to the main thread's looper; it runs after the caller returns.
     */
    public static void runOnMainUIThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
