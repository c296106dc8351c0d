/*
 * Implements login, sharing, event tracking and plugin info on top of the Facebook SDK, registered
 * under the extra "facebook" for five service interfaces. onLoad reads the app id from config;
 * onStart registers lifecycle hooks so the SDK, callback managers, share dialog and event logger
 * are created on the activity's OnCreate, and activity results are routed back to the SDK. Login
 * and share tasks park their await in a shared callback object's pendingAwait field; the SDK
 * callback later completes it and clears the field, and a second request before the first finishes
 * replaces the stored await.
 */
package com.dc.angry.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPluginUniqueService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

@ServiceProviders({
        @ServiceProvider(value = ISocialService.class, extra = "facebook"),
        @ServiceProvider(value = IShareService.class, extra = "facebook"),
        @ServiceProvider(value = ILoginService.class, extra = "facebook"),
        @ServiceProvider(value = IMonitorService.class, extra = "facebook"),
        @ServiceProvider(value = IPluginUniqueService.class, extra = "facebook")
})
class FacebookService implements ILoginService, IMonitorService, IPluginUniqueService, IShareService, ISocialService {

    // Request code the share dialog is registered with; activity results carrying it are also
    // forwarded to the share callback manager.
    private static final int REQUEST_CODE = 10086;
    @FindService
    IPackageInnerService packageInnerService;
    @FindService
    IAndroidService androidService;
    @FindService
    ILoginHelper loginHelper;
    @FindService
    INotifyService notifyService;

    // These SDK objects stay null until the OnCreate hook runs, which is why the tracking methods
    // check eventsLogger before logging.
    private CallbackManager loginCallbackManager;
    private CallbackManager shareCallbackManager;
    private ShareDialog shareDialog;
    private String appId;
    private AppEventsLogger eventsLogger;

    // One callback instance each for login and share, reused by every request; pendingAwait
    // carries the await of the current request.
    private MyFacebookCallback loginCallback = new MyFacebookCallback();
    private FBShareCallback shareCallback = new FBShareCallback();

    void onLoad(@ConfigName("facebook_config") JSONObject config) {
        // appId has to be read before the OnCreate hook fires, since it is passed to
        // FacebookSdk.setApplicationId there.
        appId = config.getString("app_id");
    }

    void onStart() {
        androidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, params -> {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.sdkInitialize(androidService.getApplication());
            AppEventsLogger.activateApp(androidService.getApplication());
            loginCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(loginCallbackManager,
                    loginCallback);
            shareCallbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(androidService.getActivity());
            shareDialog.registerCallback(shareCallbackManager,
                    shareCallback, REQUEST_CODE);
            eventsLogger = AppEventsLogger.newLogger(androidService.getActivity());
        });
        androidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnActivityResult, params -> {
            // Every activity result is offered to the login callback manager once it exists;
            // params hold requestCode, resultCode and the data Intent in that order.
            if (loginCallbackManager != null) {
                loginCallbackManager.onActivityResult(
                        (Integer) params[0],
                        (Integer) params[1],
                        (Intent) params[2]
                );
            }
            // Share results are forwarded only when the request code matches REQUEST_CODE, the
            // code the dialog was registered with.
            if (shareCallbackManager != null
                    && (Integer) params[0] == REQUEST_CODE) {
                shareCallbackManager.onActivityResult(
                        (Integer) params[0],
                        (Integer) params[1],
                        (Intent) params[2]
                );
            }
        });
    }

    @Override
    public ITask<UidAndToken> getUidAndToken() {
        // Any existing SDK session is logged out before each new login attempt.
        LoginManager.getInstance().logOut();
        return Tasker.empty().<UidAndToken>hookMap((e, await) -> {
            // The await is stored before starting the login so MyFacebookCallback can find it; it
            // completes with a UidAndToken of "facebook", the user id and the token, or fails with
            // a cancel or error from SocialExFactory.
            loginCallback.pendingAwait = await;
            LoginManager.getInstance().logInWithReadPermissions(
                    androidService.getActivity(), Collections.singletonList("public_profile"));
        }).toTask();
    }

    @Override
    public ITask<String> share(ShareInfo shareInfo) {
        if (shareInfo == null) {
            // A null shareInfo fails immediately with a parameter error without touching the SDK.
            return Tasker.<String>error(ShareExFactory.SHARE_PARAM_ERROR.create());
        } else {
            Tasker<String> tasker = Tasker.<String>empty().<String>hookMap((e, await) -> {
                shareCallback.pendingAwait = await;
                // "link" (case-insensitive) treats shareData as a URL; any other shareType treats
                // it as a file path decoded into a bitmap and shared as a photo.
                if ("link".equalsIgnoreCase(shareInfo.shareType)) {
                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareInfo.shareData)).build();
                    shareDialog.show(shareLinkContent);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(shareInfo.shareData);
                    SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
                    SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
                    shareDialog.show(sharePhotoContent);
                }
            }).doOnError(ex -> {
                // A SocialEx whose code equals BS_SOCIAL_ERROR becomes a third-party share error,
                // a SocialEx with any other code becomes a share cancel, and any other exception
                // becomes an unknown share error.
                if (ex instanceof SocialEx) {
                    if (GlobalDefined.code.BS_SOCIAL_ERROR == ((SocialEx) ex).getCode()) {
                        return Tasker.error(ShareExFactory.SHARE_THIRD_ERROR.create(ex));
                    } else {
                        return Tasker.error(ShareExFactory.SHARE_THIRD_CANCEL.create(ex));
                    }
                } else {
                    return Tasker.error(ShareExFactory.SHARE_UNKNOWN.create(ex));
                }
            });
            return tasker.toTask();
        }
    }

    @Override
    public Map<String, String> getPluginExtraInfo() {
        Map<String, String> extra = new HashMap<>();
        // The value is whatever onLoad read, and null if onLoad has not run.
        extra.put("app_id", appId);
        return extra;
    }

    @Override
    public ITask<String> login() {
        // Sends a start notification, obtains uid and token through the SDK login, exchanges them
        // via loginHelper.socialLogin, sends an end notification and passes the result on;
        // doOnErrorForLogin handles failures from the chain.
        return Tasker.just(() -> {
            notifyService.notify("social_login_start", "FACEBOOK", null);
            return null;
        }).taskMap(aVoid -> getUidAndToken())
                .taskMap(loginHelper::socialLogin)
                .map(s -> {
                    notifyService.notify("social_login_end", "FACEBOOK", null);
                    return s;
                }).doOnError(loginHelper::doOnErrorForLogin)
                .toTask();
    }

    @Override
    public void doMonitor(String trackName, String trackId, JSONObject params) {
        Agl.d("FacebookService doMonitor trackName = " + trackName + ", trackId = " + trackId + ", data = " + params);
        // Exact, case-sensitive track names pick the handler; every other name is logged as a
        // custom event with its params as strings.
        if ("pay".equals(trackName)) {
            trackPayEvent(params);
        } else if ("level".equals(trackName)) {
            trackLevelEvent(params);
        } else {
            trackOtherEvent(trackName, params);
        }
    }

    private void trackPayEvent(JSONObject extra) {
        // Without a revenue key the purchase is logged as -1.0, and without currency it defaults
        // to USD; for example {revenue: 2.5} logs 2.5 USD, and Currency.getInstance throws
        // IllegalArgumentException for a code it does not recognise.
        float value = -1.0f;
        String currency = "USD";
        if (extra != null) {
            if (extra.containsKey("revenue")) {
                value = extra.getFloatValue("revenue");
            }
            if (extra.containsKey("currency")) {
                currency = extra.getString("currency");
            }
        }
        if (eventsLogger != null) {
            eventsLogger.logPurchase(new BigDecimal(value), Currency.getInstance(currency));
        }
    }

    private void trackOtherEvent(String eventName, JSONObject extra) {
        Bundle params = new Bundle();
        if (extra != null) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                // Null values become empty strings and all others use their toString form, so
                // every param reaches the SDK as a string.
                if (entry.getValue() == null) {
                    params.putString(entry.getKey(), "");
                } else {
                    params.putString(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        if (eventsLogger != null) {
            eventsLogger.logEvent(eventName, params);
        }
    }

    private void trackLevelEvent(JSONObject extra) {
        Bundle params = new Bundle();
        if (extra != null) {
            // level_value is copied into fb_level; the event is still logged without it, with an
            // empty Bundle.
            if (extra.containsKey("level_value")) {
                params.putString("fb_level", extra.getString("level_value"));
            }
        }
        if (eventsLogger != null) {
            eventsLogger.logEvent("fb_mobile_level_achieved", params);
        }
    }

    // Login callback registered once with LoginManager; each outcome completes the stored await if
    // one is present and then clears it, so a result arriving with no pending login is only
    // logged.
    private static class MyFacebookCallback implements FacebookCallback<LoginResult> {
        private IAwait<UidAndToken> pendingAwait;

        @Override
        public void onSuccess(LoginResult loginResult) {
            handleResult(loginResult);
        }

        public void handleResult(LoginResult loginResult) {
            Agl.lm("onSuccess: %s", loginResult);
            AccessToken accessToken = loginResult.getAccessToken();
            String uid = accessToken.getUserId();
            if (pendingAwait != null) {
                pendingAwait.onSuccess(new UidAndToken("facebook", uid, accessToken.getToken()));
            }
            pendingAwait = null;
        }

        @Override
        public void onCancel() {
            Agl.lm("onCancel");
            if (pendingAwait != null) {
                pendingAwait.onError(SocialExFactory.SOCIAL_CANCEL.create());
            }
            pendingAwait = null;
        }

        @Override
        public void onError(FacebookException e) {
            Agl.lm("onError: %s", e);
            if (pendingAwait != null) {
                pendingAwait.onError(SocialExFactory.SOCIAL_ERROR.create(e));
            }
            pendingAwait = null;
        }
    }

    // Expects share to have stored pendingAwait before the dialog reports back; each outcome
    // completes that await and then clears the field.
    private static class FBShareCallback implements FacebookCallback<Sharer.Result> {
        private IAwait<String> pendingAwait;

        @Override
        public void onSuccess(Sharer.Result result) {
            handleResult(result);
        }

        public void handleResult(Sharer.Result result) {
            // The post id from the share result becomes the value of the share task.
            pendingAwait.onSuccess(result.getPostId());
            pendingAwait = null;
        }

        @Override
        public void onCancel() {
            pendingAwait.onError(SocialExFactory.SOCIAL_CANCEL.create());
            pendingAwait = null;
        }

        @Override
        public void onError(FacebookException e) {
            pendingAwait.onError(SocialExFactory.SOCIAL_ERROR.create(e));
            pendingAwait = null;
        }
    }
}
