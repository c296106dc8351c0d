// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn).
// It holds no account of its own: the caller starts GoogleSignInClient.getSignInIntent() for a
// result, and the host answers through the activity's onActivityResult; the Intent it delivers is
// read here.
//
// Request:  Intent action "com.google.android.gms.auth.GOOGLE_SIGN_IN",
//           extras "server_client_id" (String, from requestIdToken) and "request_email" (boolean).
// Answer:   only the Intent reaches getSignedInAccountFromIntent, not the result code, so:
//           String extras "id" (account id) and "id_token" -> success;
//           no Intent, or one without extras (what a cancel with RESULT_CANCELED delivers)
//           -> ApiException with status 12501 (SIGN_IN_CANCELLED), as the account chooser gives
//           when the user dismisses it;
//           any other Intent (extras but not both of the above, e.g. "error") -> ApiException
//           with status 12500 (SIGN_IN_FAILED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "id_token";

    private GoogleSignIn() {
    }

    /**
     * The activity is ignored in this stub, while Play services binds the client to it.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getExtras() == null || data.getExtras().isEmpty()) {
            return new CompletedTask(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        String id = data.getStringExtra(EXTRA_ID);
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (id == null || idToken == null) {
            return new CompletedTask(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED));
        }
        return new CompletedTask(new GoogleSignInAccount(id, idToken), null);
    }

    private static final class CompletedTask extends Task<GoogleSignInAccount> {
        private final GoogleSignInAccount account;
        private final ApiException failure;

        CompletedTask(GoogleSignInAccount account, ApiException failure) {
            this.account = account;
            this.failure = failure;
        }

        @Override
        public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
            if (failure != null) {
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                // A failure of another type gives IllegalStateException here, where Play services
                // throws RuntimeExecutionException.
                throw new IllegalStateException(failure);
            }
            return account;
        }
    }
}
