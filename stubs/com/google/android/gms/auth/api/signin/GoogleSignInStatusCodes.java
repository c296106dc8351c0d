// Stand-in for Google Play services' GoogleSignInStatusCodes: the status codes this host's sign-in
// stand-in gives (see GoogleSignIn), the common CANCELED, and their names.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    public static final int CANCELED = 16;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case CANCELED:
                return "CANCELED";
            case SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
