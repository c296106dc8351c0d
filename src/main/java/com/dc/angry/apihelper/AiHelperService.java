/*
 * Backs the FAQ, staff and plugin-unique services with ELvaChatServiceSdk. onLoad stores the
 * config and builds an action that initialises the SDK with the current activity. onStart
 * registers that action for the OnCreate lifecycle event, so onLoad must run first or a null
 * action gets registered. Both show calls fill in a missing uid from the user service. They then
 * build tag metadata, and building it also sets the SDK's display name and language.
 */
package com.dc.angry.apihelper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.external.IFAQService;
import com.dc.angry.api.service.external.IPluginUniqueService;
import com.dc.angry.api.service.external.IStaffService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.utils.common.ConvertUtils;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ServiceProviders({
        @ServiceProvider(IFAQService.class),
        @ServiceProvider(IStaffService.class),
        @ServiceProvider(value = IPluginUniqueService.class, extra = "aihelper")
})
class AiHelperService implements IFAQService, IPluginUniqueService, IStaffService {

    private JSONObject config;

    @FindService
    IAndroidService androidService;
    @FindService
    IUserService userService;
    @FindService
    IPackageInnerService packageInnerService;

    private Action1<Object[]> initAction;

    // Throws NullPointerException if config is null; a missing key gives a null string that is
    // passed on to the SDK init.
    void onLoad(@ConfigName("aihelper_config") JSONObject config) {
        this.config = config;
        String appId = config.getString("app_id");
        String appKey = config.getString("app_key");
        String domain = config.getString("domain");

        // SDK init is deferred until the activity is created
        initAction = s -> ELvaChatServiceSdk.init(androidService.getActivity(), appKey, domain, appId);
    }

    void onStart() {
        androidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, initAction);
    }

    // Returns an empty map until onLoad has stored a config.
    @Override
    public Map<String, String> getPluginExtraInfo() {
        Map<String, String> extra = new HashMap<>();

        if (config != null) {
            extra.put("app_id", config.getString("app_id"));
            extra.put("app_key", config.getString("app_key"));
            extra.put("domain", config.getString("domain"));
        }

        return extra;
    }

    @Override
    public void showFAQ(FAQInfo info) {

        // FAQInfo is accepted where a StaffInfo is expected, so the same uid fill-in and metadata
        // code serve both windows.
        completeUidInfo(info);

        ELvaChatServiceSdk.showElva(info.roleName, info.uid, info.serverId, info.staffFlag,
                packetInfo(info));
    }

    @Override
    public void showStaffWindow(StaffInfo info) {

        completeUidInfo(info);

        ELvaChatServiceSdk.showConversation(info.uid,
                info.serverId, packetInfo(info));
    }

    // Changes the caller's object: a null or empty uid is replaced with userService's user id.
    private void completeUidInfo(StaffInfo info) {
        if (TextUtils.isEmpty(info.uid)) {
            info.uid = userService.getUserId();
        }
    }

    // Runs as an argument to showElva or showConversation, so the name and language are set before
    // the window is shown. For roleId "r1" and vip 3 the result is {elva-custom-metadata:
    // {elva-tags: ["r1", "viplv:3"]}}.
    private HashMap<String, Object> packetInfo(StaffInfo info) {
        List<String> tags = new ArrayList<>();
        tags.add(info.roleId);
        tags.add("viplv:" + info.vip);

        Map<String, List<String>> tagsMap = new HashMap<>();
        tagsMap.put("elva-tags", tags);

        HashMap<String, Object> customMetaData = new HashMap<>();
        customMetaData.put("elva-custom-metadata", tagsMap);

        ELvaChatServiceSdk.setName(info.title);

        ELvaChatServiceSdk.setSDKLanguage(ConvertUtils.toAiHelpLanguage(info.language));
        return customMetaData;
    }


}
