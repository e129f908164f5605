// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.common.api;

/** Sends a successful Status to onSuccess and any other to onFailure. */
public abstract class ResultCallbacks<R extends Status> implements ResultCallback<R> {
    @Override
    public final void onResult(R result) {
        if (result.isSuccess()) {
            onSuccess(result);
        } else {
            onFailure(result);
        }
    }

    public abstract void onSuccess(R result);

    public abstract void onFailure(Status status);
}
