/*
 * Keeps the user id, session token and login type in memory, and keeps the user token and login
 * type in preferences. The session token lives only in a field, while the user token is read from
 * and written to the local_token preference. Login type is written through when set and reloaded
 * from preferences when the field is empty.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

@ServiceProvider(IUserService.class)
public class UserService implements IUserService {

    /**
     * Starts empty rather than null, so getUserId never returns null before an update.
     */
    private String uid = "";
    private String token;
    private String loginType;

    @Override
    public String getUserId() {
        return uid;
    }

    @Override
    public void updateUserId(String uid) {
        this.uid = uid;
    }

    @Override
    public String getSessionToken() {
        // A null or empty token is returned as an empty string.
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        return token;
    }

    @Override
    public void updateSessionToken(String token) {
        this.token = token;
    }

    @Override
    public String getUserToken() {
        String token = PreferManager.get("local_token", "");
        // Here an empty stored value becomes null, the opposite of getSessionToken.
        return TextUtils.isEmpty(token) ? null : token;
    }

    void onUnload() {
        PreferManager.remove("local_token", "");
        token = null;
    }

    @Override
    public void setLoginType(String type) {
        this.loginType = type;
        // A null or empty type is kept in memory but not written, so the stored value stays.
        if (!TextUtils.isEmpty(type)) {
            PreferManager.set("login_type", type);
        }
    }

    @Override
    public String getLoginType() {
        if (TextUtils.isEmpty(loginType)) {
            loginType = PreferManager.get("login_type", "");
        }
        return loginType;
    }

    @Override
    public void updateUserToken(String token) {
        Agl.lm("update user token");
        PreferManager.set("local_token", token);
    }
}
