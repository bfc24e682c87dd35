// Stand-in for Google Play services' Status (play-services-base): only the members this project
// calls, plus the few statuses the stand-in answers with.
package com.google.android.gms.common.api;

public final class Status {
    public static final Status SUCCESS = new Status(0);
    /** Answer to any call made on a client that is not connected. */
    public static final Status NOT_CONNECTED = new Status(17);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
