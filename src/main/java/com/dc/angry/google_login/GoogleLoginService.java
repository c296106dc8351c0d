/*
 * Provides Google sign-in as both a social service and a login service. onLoad keeps the server
 * client id from config, and onStart registers two lifecycle callbacks. The OnCreate callback
 * builds signInClient from that id. The OnActivityResult callback passes results for
 * SIGN_IN_REQUEST_CODE to handleSignInResult. getUidAndToken stores a pending await and launches
 * the sign-in intent, and handleSignInResult later completes that same await with a UidAndToken or
 * an error. The config must be loaded before OnCreate fires, and OnCreate must have run before
 * getUidAndToken is called, because it needs signInClient.
 */
package com.dc.angry.google_login;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The generated provider returns one singleton for both registrations, so social and login callers
 * share the same fields and pending await.
 */
@ServiceProviders({
        @ServiceProvider(value = ISocialService.class, extra = "google"),
        @ServiceProvider(value = ILoginService.class, extra = "google")
})
class GoogleLoginService implements ILoginService, ISocialService {

    // This code starts the sign-in activity and also filters OnActivityResult callbacks, so both
    // uses must keep the same value.
    private static final int SIGN_IN_REQUEST_CODE = 1000;

    // This field and the other two @FindService fields are set by the generated provider through
    // its binders, not in this class.
    @FindService
    IAndroidService androidService;

    @FindService
    ILoginHelper loginHelper;

    @FindService
    INotifyService notifyService;

    // Server client id passed to requestIdToken. It is read from key "id_token" of
    // google_login_config.
    private String idToken;

    // Stays null until the OnCreate callback runs, and getUidAndToken dereferences it.
    private GoogleSignInClient signInClient;

    // Holds one pending request only. A second getUidAndToken call before a result arrives
    // overwrites it, so only the latest caller is completed.
    private IAwait<UidAndToken> uidAndTokenAwait;

    void onLoad(@ConfigName(value = "google_login_config") JSONObject config) {
        idToken = config.getString("id_token");
    }

    void onStart() {
        // The client is built here rather than in onStart because it needs the activity that
        // androidService returns.
        androidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, args -> {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(idToken)
                    .build();
            signInClient = GoogleSignIn.getClient(androidService.getActivity(), options);
        });
        // The callback arguments hold the request code at index 0 and the result Intent at index
        // 2. Index 1 is not read.
        androidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnActivityResult, args -> {
            int requestCode = (Integer) args[0];
            Intent data = (Intent) args[2];
            // Results of other activity requests are ignored, so they cannot complete the sign-in
            // await.
            if (requestCode == SIGN_IN_REQUEST_CODE) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        });
    }

    // Every path completes uidAndTokenAwait, either with onSuccess or with onError, so a result
    // must only arrive after getUidAndToken has stored it.
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account == null) {
                // A successful task with no account is reported as a social error with code 921.
                uidAndTokenAwait.onError(SocialExFactory.SOCIAL_ERROR.create(921));
                return;
            }
            String userId = account.getId();
            // This local shadows the config field: it is the token issued for the account, not the
            // client id.
            String idToken = account.getIdToken();
            uidAndTokenAwait.onSuccess(new UidAndToken("google", userId, idToken));
        } catch (ApiException apiException) {
            String msg = GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode());
            Agl.d("GoogleServiceFacade handleSignInResult errorCode=%d, errorMsg = %s", apiException.getStatusCode(), msg);
            // SIGN_IN_CANCELLED (12501) means the user cancelled the sign-in
            SocialExFactory factory = apiException.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? SocialExFactory.SOCIAL_CANCEL : SocialExFactory.SOCIAL_ERROR;
            // Cancellation becomes SOCIAL_CANCEL, and any other status becomes SOCIAL_ERROR. Both
            // carry the status code and its readable name.
            uidAndTokenAwait.onError(factory.create(apiException, apiException.getStatusCode(), msg));
        }
    }

    @Override
    public ITask<UidAndToken> getUidAndToken() {
        // hookMap hands over the await without completing it, so the returned task finishes only
        // when handleSignInResult calls back.
        return Tasker.<Void>empty().hookMap((Void i, IAwait<UidAndToken> await) -> {
            uidAndTokenAwait = await;
            androidService.getActivity().startActivityForResult(signInClient.getSignInIntent(), SIGN_IN_REQUEST_CODE);
        }).toTask();
    }

    @Override
    public ITask<String> login() {
        // The steps run in order: start notification, sign-in, helper socialLogin, end
        // notification. Any failure skips the end notification and goes to the helper's login
        // error handler.
        return Tasker.just(() -> {
            notifyService.notify("social_login_start", "GOOGLE", null);
            return null;
        }).taskMap(v -> getUidAndToken())
                .taskMap(loginHelper::socialLogin).map(r -> {
                    notifyService.notify("social_login_end", "GOOGLE", null);
                    return r;
                })
                .doOnError(loginHelper::doOnErrorForLogin)
                .toTask();
    }
}
