// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
