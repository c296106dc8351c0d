/*
 * Sends user-center requests through the gateway, applies the returned tokens and user id to the
 * user service, and turns failures into login or account exceptions. requestUCenter builds a
 * "usercenter" gateway request, distributes it, and either throws a UserCenterException or updates
 * user state from the reply. socialLogin wraps a third-party uid and token into such a request.
 * Two fields are shared: bindMode, read from the account_system config and deciding the social
 * request's action, and userType, set on success and returned by getUserType. The doOnError
 * methods convert any throwable into a failed task of the matching domain exception.
 */
package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

@ServiceProvider(ILoginHelper.class)
class LoginHelper implements ILoginHelper {

    @FindService
    IGatewayService gatewayService;
    @FindService
    IUserService userService;
    @FindService
    IDeviceService deviceService;
    @FindService
    IGatewayInnerService gatewayInnerService;
    @FindService
    IAccountService accountService;
    @FindService
    IPushService pushService;

    @FindService
    IPackageInnerService packageInnerService;

    /**
     * 走绑定流程
     */
    private boolean bindMode;

    /**
     * 用户类型
     */
    private int userType = 1;

    void onLoad(@ConfigName("account_system") JSONObject config) {
        // If onLoad has not run before socialLogin, bindMode stays false and the non-bind ActionId
        // 10000 is sent.
        bindMode = config.getBoolean("login_bind_mode");
    }

    @Override
    public ITask<String> requestUCenter(JSONObject jsonObject) {
        // The caller's jsonObject is changed by buildUCenterRequest (it gains lang and loses
        // ignoreGwToken) and is then read again by handleUCenterResponse for loginType.
        return Tasker.just(() -> buildUCenterRequest(jsonObject))
                .taskMap(gatewayService::distribute)
                .map(info -> handleUCenterResponse(jsonObject, info))
                .toTask();
    }

    private IGatewayService.GatewayRequestInfo buildUCenterRequest(JSONObject jsonObject) {

        IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
        request.servicePath = "usercenter";

        // Written into the caller's object, replacing any lang already there.
        jsonObject.put("lang", packageInnerService.getEngineLanguage());

        Boolean ignoreToken = jsonObject.getBoolean("ignoreGwToken");
        // Removed so the flag only sets the request field and is not sent in the body.
        jsonObject.remove("ignoreGwToken");

        // A missing flag defaults to true, so the token is not ignored only when the caller passes
        // false explicitly.
        request.ignoreGwToken = ignoreToken == null ? true : ignoreToken;
        request.setBody(jsonObject.toJSONString());
        return request;
    }

    private String handleUCenterResponse(JSONObject request, IGatewayService.GatewayRespondInfo info) {
        JSONObject response = JSON.parseObject(info.body);
        // getIntValue gives 0 when Stat is absent, so a body without Stat is treated as success.
        int returnStat = response.getIntValue("Stat");
        String returnInfo = response.getString("Info");

        if (returnStat != 0) {
            // 服务器返回错误
            throw new UserCenterException(returnInfo, returnStat);
        }

        // 先更新RefreshToken 再更新SessionToken
        String refreshToken = response.getString("RefreshToken");
        if (refreshToken != null) {

            // 断开推送
            if (pushService != null) {
                // Push is disconnected only when a new refresh token arrives, and only if a push
                // service was found.
                pushService.disconnectPush();
            }

            userService.updateUserToken(refreshToken);
        }

        String sessionToken = response.getString("SessionToken");
        if (sessionToken != null) {
            userService.updateSessionToken(sessionToken);
        }

        String loginType = request.getString("loginType");
        if (!TextUtils.isEmpty(loginType)) {
            // socialLogin always sets loginType to the platform, so this branch runs for every
            // social login; applySocialResult then overwrites the userType of 1 set here.
            userService.setLoginType(loginType);

            // 走到这里,代表Stat=0;
            userType = 1;
        }

        String userId = response.getString("Uid");
        if (userId != null) {
            userService.updateUserId(userId);
        }

        // Returns the raw body, including the fields already applied above.
        return info.body;
    }

    @Override
    public ITask<String> socialLogin(ISocialService.UidAndToken uidAndToken) {
        // Because the chain goes through requestUCenter, tokens and the user id are updated before
        // applySocialResult runs; the task's result is the platform, not the response body.
        return Tasker.just(() -> buildSocialLoginObject(uidAndToken))
                .taskMap(this::requestUCenter)
                .map(s -> applySocialResult(uidAndToken, s))
                .toTask();
    }

    private JSONObject buildSocialLoginObject(ISocialService.UidAndToken uidAndToken) {
        JSONObject obj = new JSONObject();

        Agl.d("bind login type = " + bindMode);
        // Bind mode sends ActionId 10003 with SocialToken, otherwise ActionId 10000 with
        // ThirdToken; all other fields are the same in both modes.
        if (bindMode) {
            obj.put("ActionId", 10003);
            obj.put("SocialToken", uidAndToken.token);
        } else {
            obj.put("ActionId", 10000);
            obj.put("ThirdToken", uidAndToken.token);
        }

        obj.put("DeviceId", deviceService.getEngineDeviceId());

        String dcDeviceId = deviceService.getDcDeviceId();
        obj.put("DcDeviceId", dcDeviceId);
        obj.put("DeviceType", deviceService.getDeviceType());
        obj.put("DeviceOs", deviceService.getDeviceOs());
        // The platform is sent twice: as UidType for the server and as loginType, which
        // handleUCenterResponse reads to call setLoginType.
        obj.put("UidType", uidAndToken.platform);
        obj.put("ThirdUid", uidAndToken.uid);
        obj.put("Attach", uidAndToken.extra);
        obj.put("loginType", uidAndToken.platform);
        return obj;
    }

    /**
     * 应用三方登录的结果
     */
    private String applySocialResult(ISocialService.UidAndToken uidAndToken, String response) {
        // The response text is not used; only the user type from the social result is kept.
        userType = uidAndToken.userType;
        return uidAndToken.platform;
    }

    @Override
    public ITask<String> doOnErrorForLogin(Throwable throwable) {
        // 兜底
        ILoginService.LoginEx exception = ILoginService.LoginExFactory.LOGIN_UNKNOWN.create(throwable);
        // An existing LoginEx passes through unchanged, so an error that was already mapped is not
        // wrapped again.
        if (throwable instanceof ILoginService.LoginEx) {
            // 直接透传
            return Tasker.error(throwable);
        }

        if (throwable instanceof IGatewayService.GatewayEx) {
            IGatewayService.GatewayEx gatewayEx = (IGatewayService.GatewayEx) throwable;
            int code = gatewayEx.getCode();
            // Java matches cases by value whatever their order, so IP-banned and disconnect codes
            // get their own types and every other gateway code becomes LOGIN_GATEWAY_ERROR.
            switch (code) {
                default:
                    exception = ILoginService.LoginExFactory.LOGIN_GATEWAY_ERROR.create(gatewayEx);
                    break;
                case GlobalDefined.code.SG_GATEWAY_IP_BANNED:
                    exception = ILoginService.LoginExFactory.LOGIN_GATEWAY_IP_BANNED.create(gatewayEx);
                    break;
                case GlobalDefined.code.SG_GATEWAY_DISCONNECT:
                    exception = ILoginService.LoginExFactory.LOGIN_GATEWAY_DISCONNECT.create(gatewayEx);
                    break;
            }
        } else if (throwable instanceof ILoginHelper.UserCenterException) {
            ILoginHelper.UserCenterException userCenterException = (ILoginHelper.UserCenterException) throwable;
            // No cause is attached; the code and info are the server's Stat and Info taken from
            // the UserCenterException.
            exception = ILoginService.LoginExFactory.LOGIN_UCENTER_ERROR.create(null, userCenterException.getCode(), userCenterException.getInfo());
        } else if (throwable instanceof ISocialService.SocialEx) {
            ISocialService.SocialEx socialEx = (ISocialService.SocialEx) throwable;
            // A user cancel gets its own type, apart from other social failures.
            if (socialEx.getCode() == GlobalDefined.code.BS_SOCIAL_CANCEL) {
                exception = ILoginService.LoginExFactory.LOGIN_THIRD_CANCEL.create(throwable);
            } else {
                exception = ILoginService.LoginExFactory.LOGIN_THIRD_ERROR.create(throwable);
            }
        }

        // Any throwable that matches none of the branches, such as an IOException, is returned as
        // the LOGIN_UNKNOWN created at the start.
        return Tasker.error(exception);
    }

    @Override
    public <T> ITask<T> doOnErrorForAccount(Throwable throwable) {
        // Maps errors the same way as doOnErrorForLogin but into AccountEx types, and adds a case
        // for gateway token errors.
        IAccountService.AccountEx exception = IAccountService.AccountExFactory.ACCOUNT_UNKNOWN.create(throwable);

        if (throwable instanceof IAccountService.AccountEx) {
            // 直接透传
            return Tasker.error(throwable);
        }

        if (throwable instanceof IGatewayService.GatewayEx) {
            IGatewayService.GatewayEx gatewayEx = (IGatewayService.GatewayEx) throwable;
            int code = gatewayEx.getCode();
            switch (code) {
                default:
                    exception = IAccountService.AccountExFactory.ACCOUNT_GATEWAY_ERROR.create(gatewayEx);
                    break;
                case GlobalDefined.code.SG_GATEWAY_IP_BANNED:
                    exception = IAccountService.AccountExFactory.ACCOUNT_GATEWAY_IP_BANNED.create(gatewayEx);
                    break;
                case GlobalDefined.code.SG_GATEWAY_DISCONNECT:
                    exception = IAccountService.AccountExFactory.ACCOUNT_GATEWAY_DISCONNECT.create(gatewayEx);
                    break;
                // This token case exists only for accounts; in doOnErrorForLogin the same code
                // falls to LOGIN_GATEWAY_ERROR.
                case GlobalDefined.code.SG_GATEWAY_TOKEN_ERROR:
                    exception = IAccountService.AccountExFactory.ACCOUNT_TOKEN_ERROR.create(gatewayEx);
                    break;
            }
        } else if (throwable instanceof ILoginHelper.UserCenterException) {
            ILoginHelper.UserCenterException userCenterException = (ILoginHelper.UserCenterException) throwable;
            exception = IAccountService.AccountExFactory.ACCOUNT_UCENTER_ERROR.create(null, userCenterException.getCode(), userCenterException.getInfo());
        } else if (throwable instanceof ISocialService.SocialEx) {
            ISocialService.SocialEx socialEx = (ISocialService.SocialEx) throwable;
            if (socialEx.getCode() == GlobalDefined.code.BS_SOCIAL_CANCEL) {
                exception = IAccountService.AccountExFactory.ACCOUNT_THIRD_CANCEL.create(throwable);
            } else {
                exception = IAccountService.AccountExFactory.ACCOUNT_THIRD_ERROR.create(throwable);
            }
        }

        // The generic T lets this handler end a task of any result type.
        return Tasker.error(exception);
    }

    @Override
    public int getUserType() {
        // Stays 1 until a social login succeeds and sets it from the social result.
        return userType;
    }
}
