// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. It holds no account of its own:
// logInWithReadPermissions starts the sign-in for a result, and the host answers it through the
// activity's onActivityResult, which FacebookService hands to the CallbackManager.
//
// Request:  startActivityForResult(new Intent("com.facebook.login.LOGIN"), 0xface (64206)),
//           extra "permissions" (String[]): the requested read permissions.
// Answer:   RESULT_OK with String extras "user_id" and "access_token" -> onSuccess;
//           RESULT_CANCELED -> onCancel;
//           any other result code, or RESULT_OK missing either extra -> onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * A CallbackManager not made by Factory.create fails this cast with ClassCastException, where
     * the Facebook SDK throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    /**
     * No token is kept between sign-ins, so there is nothing to clear.
     */
    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private static void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
            callback.onError(new FacebookException("Facebook login failed, resultCode=" + resultCode));
            return;
        }
        callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
    }
}
