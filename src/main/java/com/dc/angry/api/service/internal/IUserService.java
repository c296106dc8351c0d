/*
 * Holds the user id, login type, user token and session token with getters and setters;
 * updateSessionToken carries an Aop annotation that names a class by string.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.aop.ano.Aop;

public interface IUserService {
    String getUserId();

    String getLoginType();

    /**
     * 用户字符串
     */
    String getUserToken();

    void updateUserId(String userId);

    void setLoginType(String loginType);

    void updateUserToken(String userToken);

    @Aop(useString = "com.dc.angry.log.view.aop.DebugUserController")
    void updateSessionToken(String sessionToken);

    String getSessionToken();
}
