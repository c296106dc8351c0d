// Stand-in for Google Play services' GoogleSignInClient: builds the sign-in Intent that the caller
// starts for a result (extras documented in GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }
}
