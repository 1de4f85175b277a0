// Stand-in for Google Play services' com.google.android.gms.tasks.Task (the Play services host is not
// available here). Stand-in tasks are complete when they are handed out (see Tasks); listeners are
// called on the main thread.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
