// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback (the Play
// services host is not available here): receives the result of a pending Play services call.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
