// Stand-in for the Facebook SDK's com.facebook.AccessToken: the user id and token that a login
// result carries (read from the activity result, see login/LoginManager).
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
