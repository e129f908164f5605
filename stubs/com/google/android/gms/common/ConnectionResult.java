// Stand-in for Google Play services (no Play services app runs here): see README.
package com.google.android.gms.common;

/** The outcome of connecting to Play services; the stand-in always connects. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
