/*
 * Builds usercenter request bodies as JSONObjects, sends each through loginHelper.requestUCenter,
 * and maps the response body to what the caller gets: a login type, a platform name, an
 * AccountInfo or a list of platforms. Login, register, quick register and token login start their
 * body from deviceRequest, which adds the action id and device fields. Bind, unbind and the
 * binding list build smaller bodies that set ignoreGwToken to false. Every request chain passes
 * errors to loginHelper.doOnErrorForAccount before toTask. The input checks return Tasker.error
 * before any request is built.
 */
package com.dc.angry.inner.service.external;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own accounts ("radical"): account login, register, token login and the binding of
 * social platforms, all as requests to the gateway's "usercenter" through the login helper.
 */
@ServiceProvider(IAccountService.class)
public class AccountService implements IAccountService {

    @FindService
    IUserService userService;
    @FindService
    IGatewayInnerService gatewayInnerService;
    @FindService
    IPackageService packageService;
    @FindService
    IDeviceService deviceService;
    @FindService
    ILoginHelper loginHelper;
    @FindService
    IErrorMsgHelper errorMsgHelper;

    @Override
    public ITask<String> login(AccountInfo accountInfo) {
        // Login and register differ only in the action id they pass to accountRequest.
        return accountRequest(GlobalDefined.ucenter.ACTION_ACCOUNT_LOGIN, accountInfo);
    }

    @Override
    public ITask<String> accountRegister(AccountInfo accountInfo) {
        return accountRequest(GlobalDefined.ucenter.ACTION_ACCOUNT_REGISTER, accountInfo);
    }

    /**
     * Login and register send the same body; on success the user is logged in as "radical".
     */
    private ITask<String> accountRequest(int actionId, AccountInfo accountInfo) {
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank account or password
        // gives ACCOUNT_PARAM_ERROR and no request is built.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.account) || TextUtils.isEmpty(accountInfo.password)) {
            return Tasker.error(AccountExFactory.ACCOUNT_PARAM_ERROR.create());
        }
        return Tasker.just(() -> {
            // deviceRequest returns a new object, so the account fields added here go into this
            // request only.
            JSONObject params = deviceRequest(actionId);
            params.put("Account", accountInfo.account);
            params.put("Password", accountInfo.password);
            // The success value is this same GlobalDefined.extra.ACCOUNT constant, not something
            // read from the response.
            params.put("loginType", GlobalDefined.extra.ACCOUNT);
            return params;
        }).taskMap(loginHelper::requestUCenter)
                .map(body -> GlobalDefined.extra.ACCOUNT)
                .doOnError(loginHelper::doOnErrorForAccount)
                .toTask();
    }

    /**
     * The server makes the account and its password; the caller logs in with them afterwards.
     */
    @Override
    public ITask<AccountInfo> quickRegister() {
        // There is no input check here; the body holds only the five keys from deviceRequest.
        return Tasker.just(() -> deviceRequest(GlobalDefined.ucenter.ACTION_QUICK_REGISTER))
                .taskMap(loginHelper::requestUCenter)
                .map(body -> {
                    // fastjson's getString gives null for a missing key, so a response without
                    // Account or Password yields an AccountInfo with null fields rather than an
                    // error.
                    JSONObject response = JSON.parseObject(body);
                    AccountInfo info = new AccountInfo();
                    info.account = response.getString("Account");
                    info.password = response.getString("Password");
                    return info;
                })
                .doOnError(loginHelper::doOnErrorForAccount)
                .toTask();
    }

    /**
     * Logs in again with the stored refresh token, under the login type stored with it.
     */
    @Override
    public ITask<String> tokenLogin() {
        // The token is read once, before the chain; an empty token fails at once with
        // ACCOUNT_TOKEN_NIL.
        String refreshToken = userService.getUserToken();
        if (TextUtils.isEmpty(refreshToken)) {
            return Tasker.error(AccountExFactory.ACCOUNT_TOKEN_NIL.create());
        }
        return Tasker.just(() -> {
            JSONObject params = deviceRequest(GlobalDefined.ucenter.ACTION_TOKEN_LOGIN);
            params.put("RefreshToken", refreshToken);
            // The login type is read from userService here and again after a successful response;
            // the success value comes from that second read, not from this body.
            params.put("loginType", userService.getLoginType());
            return params;
        }).taskMap(loginHelper::requestUCenter)
                .map(body -> userService.getLoginType())
                .doOnError(loginHelper::doOnErrorForAccount)
                .toTask();
    }

    /**
     * Every call makes a new JSONObject, so callers can add keys freely; for example,
     * quickRegister sends exactly ActionId, DeviceId, DcDeviceId, DeviceType and DeviceOs.
     */
    private JSONObject deviceRequest(int actionId) {
        JSONObject params = new JSONObject();
        params.put("ActionId", actionId);
        params.put("DeviceId", deviceService.getEngineDeviceId());
        params.put("DcDeviceId", deviceService.getDcDeviceId());
        params.put("DeviceType", deviceService.getDeviceType());
        params.put("DeviceOs", deviceService.getDeviceOs());
        return params;
    }

    @Override
    public String getUserId() {
        return userService.getUserId();
    }

    @Override
    public String getUserToken() {
        return userService.getUserToken();
    }

    /**
     * The user type comes from loginHelper, while the id, token and login type come from
     * userService.
     */
    @Override
    public int getUserType() {
        return loginHelper.getUserType();
    }

    @Override
    public String getCurrentLoginType() {
        return userService.getLoginType();
    }

    /**
     * Binds the platform's account to the logged-in user. The request is sent with the gateway
     * token, which names the user; it carries no loginType, so the login type stays.
     */
    @Override
    public ITask<String> bind(String platform) {
        // An empty user id means nobody is logged in, so binding fails with ACCOUNT_NOT_LOGIN
        // before any platform lookup.
        if (TextUtils.isEmpty(userService.getUserId())) {
            return Tasker.error(AccountExFactory.ACCOUNT_NOT_LOGIN.create());
        }
        // The platform string is used as the lookup key for the social service; an unknown key
        // gives null and ACCOUNT_PLATFORM_NOT_FOUND.
        ISocialService socialService = ServiceFinderProxy.findService(ISocialService.class, platform);
        if (socialService == null) {
            return Tasker.error(AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create());
        }
        return Tasker.from(socialService.getUidAndToken())
                .map(uidAndToken -> {
                    JSONObject params = new JSONObject();
                    params.put("ActionId", GlobalDefined.ucenter.ACTION_BIND);
                    params.put("SocialToken", uidAndToken.token);
                    params.put("ThirdUid", uidAndToken.uid);
                    // UidType is taken from the social service's result, but the chain still
                    // returns the platform argument on success.
                    params.put("UidType", uidAndToken.platform);
                    params.put("Attach", uidAndToken.extra);
                    params.put("ignoreGwToken", false);
                    return params;
                })
                .taskMap(loginHelper::requestUCenter)
                .map(body -> platform)
                .doOnError(loginHelper::doOnErrorForAccount)
                .toTask();
    }

    @Override
    public ITask<String> unBind(String platform) {
        // Unlike bind, unBind makes no login or platform check here; the platform appears in the
        // body only as UidType.
        return Tasker.just(() -> {
            JSONObject params = new JSONObject();
            params.put("ActionId", GlobalDefined.ucenter.ACTION_UNBIND);
            params.put("UidType", platform);
            params.put("ignoreGwToken", false);
            return params;
        }).taskMap(loginHelper::requestUCenter)
                .map(body -> platform)
                .doOnError(loginHelper::doOnErrorForAccount)
                .toTask();
    }

    /**
     * The platforms bound to the logged-in user, from the response's "BindingList".
     */
    @Override
    public ITask<List<String>> getBindingList() {
        return Tasker.just(() -> {
            JSONObject params = new JSONObject();
            params.put("ActionId", GlobalDefined.ucenter.ACTION_BINDING_LIST);
            params.put("ignoreGwToken", false);
            return params;
        }).taskMap(loginHelper::requestUCenter)
                .map(body -> {
                    // A response with no BindingList array gives an empty list, not an error.
                    JSONArray list = JSON.parseObject(body).getJSONArray("BindingList");
                    List<String> platforms = new ArrayList<>();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            platforms.add(list.getString(i));
                        }
                    }
                    return platforms;
                })
                .doOnError(loginHelper::doOnErrorForAccount)
                .toTask();
    }
}
