/*
 * Holds package-level settings and answers queries about them, serving both the public and the
 * inner package interface from one instance. onLoad reads the "package" config into the language
 * list, retail id and app key, possibly overriding the last two from the CHANNEL metadata; onStart
 * then copies that list into supportedLanguages, which getRecommendedLanguage needs, so
 * recommendations give the default code until onStart has run. Provider lookups go through the
 * dispatcher's service manager, and initializeSDK chains the default gateway connection with cache
 * migration before marking the service initialized.
 */
package com.dc.angry.inner.service.external;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.ano.Hide;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.ExHandleUtils;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ServiceProviders({
        @ServiceProvider(IPackageService.class),
        @ServiceProvider(IPackageInnerService.class)
})
@SuppressWarnings("unchecked")
public class PackageService implements IPackageService, IPackageInnerService {
    // Set by onLoad, possibly replaced by flexionChannelDSLConfig; null until onLoad runs.
    private String retailId;
    private String appKey;

    @FindService
    IGatewayService gatewayService;

    @FindService
    IGatewayInnerService gatewayInnerService;

    @FindService
    IDispatcherService dispatcherService;

    @FindService
    IMigrateDataHelper migrateDataHelper;

    @FindService
    IDeviceInnerService deviceInnerService;

    @FindService
    IErrorMsgHelper errorMsgHelper;

    // In-memory copy of the language that setEngineLanguage also saves under "engineLanguage" in
    // device preferences; getEngineLanguage reloads it from there when empty.
    private String engineLanguage;
    private boolean gdprPermission = false;
    // Set true only when initializeSDK succeeds and never reset.
    private boolean initialized = false;

    @FindService
    IDeviceService deviceService;

    // getPackageLanguageList returns this same list object, not a copy.
    private List<String> packageLanguages = new ArrayList<>();

    /**
     * 推荐语种时使用的支持语种列表, 在onStart中由package配置的语种列表填充
     */
    private List<String> supportedLanguages = new ArrayList<>();

    void onStart() {
        getPackageLanguageList().await(new Tasker.StubAwait<List<String>>() {
            @Override
            public void onSuccess(List<String> res) {
                replaceSupportedLanguages(res);
            }

            public void replaceSupportedLanguages(List<String> languages) {
                supportedLanguages.clear();
                supportedLanguages.addAll(languages);
            }
        });
    }

    void onLoad(@ConfigName("package") JSONObject packageInfo) {
        JSONArray langs = packageInfo.getJSONArray("language_list");
        // Cleared first so that a reload replaces the languages rather than appending to them.
        packageLanguages.clear();
        for (int i = 0; i < langs.size(); i++) {
            String lang = langs.getString(i);
            packageLanguages.add(lang);
        }

        retailId = packageInfo.getString("@retail_id");
        appKey = packageInfo.getString("@app_key");

        // The override runs after both values are read from config, so channel values win; only
        // retail id "50" triggers it.
        if ("50".equals(retailId)) {
            flexionChannelDSLConfig();
        }
    }

    /**
     * 根据 CHANNEL 元数据覆盖 retailId 和 appKey
     */
    private void flexionChannelDSLConfig() {
        try {
            String retailId = null;
            String appKey = null;

            PackageManager packageManager = Utils.getApp().getPackageManager();
            Context context = Utils.getApp();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = applicationInfo.metaData.getString("CHANNEL");

            // An unknown or absent channel keeps the config values; each known channel sets both
            // values, and a field is replaced only by a non-empty value.
            if (channel != null) {
                switch (channel) {
                    case "amazon":
                        retailId = "152";
                        appKey = "APP_KEY_PLACEHOLDER_amazon";
                        break;
                    case "samsungapps":
                        retailId = "151";
                        appKey = "APP_KEY_PLACEHOLDER_samsungapps";
                        break;
                    case "amazon3p":
                        retailId = "153";
                        appKey = "APP_KEY_PLACEHOLDER_amazon3p";
                }

                if (retailId != null && !retailId.isEmpty()) {
                    this.retailId = retailId;
                }

                if (appKey != null && !appKey.isEmpty()) {
                    this.appKey = appKey;
                }
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found, is logged and rethrown unchecked,
            // which makes onLoad fail too.
            Agl.logCode(ExHandleUtils.exMsg(e));
            throw new RuntimeException(e);
        }
    }

    // Gives an empty list when the dispatcher or its service manager is missing.
    private List<String> getProviders(Class cls) {
        if (null != dispatcherService && null != dispatcherService.getServiceMgr()) {
            return dispatcherService.getServiceMgr().getExtras(cls);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<String> getLoginServiceProviders() {
        return getProviders(ILoginService.class);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public List<String> getServiceProviders(String apiName) {
        // An unknown API name maps to null and yields an empty list rather than an error.
        Class cls = ExternalApiMapper.get(apiName);
        if (cls == null) {
            return new ArrayList<>();
        } else {
            return getProviders(cls);
        }
    }

    @Override
    public List<String> getShareServiceProviders() {
        return getProviders(IShareService.class);
    }

    @Override
    public List<String> getPayServiceProviders() {
        return getProviders(IPayService.class);
    }

    @Override
    public Boolean isDcAccountAvailable() {
        return true;
    }

    @Override
    public ITask<String> getVersionInfo() {
        IGatewayService.GatewayRequestInfo gwReqInfo = new IGatewayService.GatewayRequestInfo();
        gwReqInfo.httpPath = "GetClientRetailInfo";
        gwReqInfo.servicePath = "approute";
        // Sends GetClientRetailInfo on the approute service path and keeps only the response body
        // text.
        return Tasker.from(gatewayService.distribute(gwReqInfo)).map(s -> s.body).toTask();
    }

    @Override
    public Boolean isServiceExists(String apiName, String providerName) {
        // Empty apiName or null providerName answers false without a lookup; an empty providerName
        // is still looked up.
        if (TextUtils.isEmpty(apiName) || providerName == null) {
            return false;
        }

        Class cls = ExternalApiMapper.get(apiName);
        if (cls == null) {
            return false;
        }

        return ServiceFinderProxy.findService(cls, providerName) != null;
    }

    @Override
    public ITask<AngryVoid> initializeSDK(String migrateInfoJson) {
        // Runs in order: connect the default gateway, migrate cached data from the given JSON,
        // then set initialized. Any failure becomes PACKAGE_INIT_FAILED wrapping the cause, with
        // code and info filled only for a MigrateDataException and null otherwise.
        return Tasker.from(gatewayInnerService.startConnectDefaultGateway())
                .taskMap(v -> migrateDataHelper.migrateCache(migrateInfoJson))
                .map(ret -> {
                    initialized = true;
                    return AngryVoid.instance;
                }).doOnError(e -> {
                    Integer code = null;
                    String info = null;
                    if (e instanceof IMigrateDataHelper.MigrateDataException) {
                        IMigrateDataHelper.MigrateDataException mde = (IMigrateDataHelper.MigrateDataException) e;
                        code = mde.getCode();
                        info = mde.getInfo();
                    }
                    return Tasker.<AngryVoid>error(IPackageInnerService.PackageExFactory.PACKAGE_INIT_FAILED.create(e, code, info));
                }).toTask();
    }

    @Override
    public void setEngineLanguage(String langCode) {
        // Empty codes are ignored, so this never clears a stored language; otherwise the code is
        // saved, cached and used to load error messages.
        if (TextUtils.isEmpty(langCode)) return;
        PreferManager.useDevice().set("engineLanguage", langCode);
        engineLanguage = langCode;
        errorMsgHelper.load(langCode);
    }

    @Override
    public void setGDPRPermission(Boolean permission) {
        gdprPermission = permission;
    }

    @Override
    @Hide
    public Boolean isGDPREnabled() {
        return gdprPermission;
    }

    /**
     * 优先返回已设置的语种, 其次读取本地缓存, 都没有时返回推荐语种
     */
    @Override
    @Hide
    public String getEngineLanguage() {

        // A value read from preferences stays in the field, so later calls skip the read; a
        // recommended language is not stored and is recomputed on every call.
        if (TextUtils.isEmpty(engineLanguage)) {
            engineLanguage = PreferManager.useDevice().get("engineLanguage", "");
            if (TextUtils.isEmpty(engineLanguage)) {
                return getRecommendedLanguage();
            }
        }

        return engineLanguage;
    }

    @Override
    public ITask<List<String>> getPackageLanguageList() {
        return Tasker.just(packageLanguages).toTask();
    }

    @Override
    public String getRetailId() {
        return retailId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public boolean provideExitUI() {
        return deviceInnerService.provideExitUI();
    }

    /**
     * 优先级：设备语种 > 系统语种 > 中文系统返回 zh-tw > 默认语种
     */
    @Override
    public String getRecommendedLanguage() {
        // Retail id "3" defaults to "ar", any other to "en".
        final String defCode = "3".equals(getRetailId()) ? "ar" : "en";

        // Device language is tried before the system language and needs an exact list match, e.g.
        // device "zh-tw" with ["en","zh-tw"] returns "zh-tw"; an unmatched Chinese system language
        // gives "zh-tw" even if the list lacks it.
        String regLang = "";
        String sysLang = "";

        // 没有支持的语种列表时返回默认语种
        if (supportedLanguages.size() == 0) return defCode;

        // 当前系统语言
        sysLang = Locale.getDefault().getLanguage().toLowerCase();

        // 设备语言
        regLang = deviceService.getDeviceLanguage();

        // 存在 直接使用
        if (supportedLanguages.contains(regLang)) {
            return regLang;
        }

        // 存在 直接使用
        if (supportedLanguages.contains(sysLang)) {
            return sysLang;
        }

        // 中文系统返回 zh-tw
        if (sysLang.startsWith("zh")) return "zh-tw";

        return defCode;
    }
}
