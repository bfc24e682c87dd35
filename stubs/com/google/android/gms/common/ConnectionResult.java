// Stand-in for Google Play services' ConnectionResult (play-services-base): only the members this
// project calls.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The stand-in has no error texts; callers only log this. */
    public String getErrorMessage() {
        return null;
    }

    /** No resolution is ever needed here. */
    public PendingIntent getResolution() {
        return null;
    }
}
