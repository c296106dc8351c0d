// Stand-in for the AIHelp support-chat SDK (com.ljoy.chatbot.sdk.ELvaChatServiceSdk). There is no
// support service on this host: init keeps its settings, and each request to show the bot (showElva)
// or the staff conversation (showConversation) is written to the Android log (tag "ELvaChatServiceSdk").
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public final class ELvaChatServiceSdk {

    private static final String TAG = "ELvaChatServiceSdk";

    private static String appKey;
    private static String domain;
    private static String appId;
    private static String userName;
    private static String language;

    private ELvaChatServiceSdk() {
    }

    public static void init(Activity activity, String appKey, String domain, String appId) {
        ELvaChatServiceSdk.appKey = appKey;
        ELvaChatServiceSdk.domain = domain;
        ELvaChatServiceSdk.appId = appId;
    }

    public static void showElva(String roleName, String uid, String serverId, String showConversationFlag,
                                HashMap<String, Object> config) {
        Log.i(TAG, "showElva appId=" + appId + " domain=" + domain + " name=" + userName + " language=" + language
                + " roleName=" + roleName + " uid=" + uid + " serverId=" + serverId
                + " showConversationFlag=" + showConversationFlag + " config=" + config);
    }

    public static void showConversation(String uid, String serverId, HashMap<String, Object> config) {
        Log.i(TAG, "showConversation appId=" + appId + " domain=" + domain + " name=" + userName
                + " language=" + language + " uid=" + uid + " serverId=" + serverId + " config=" + config);
    }

    public static void setName(String name) {
        userName = name;
    }

    public static void setSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }
}
