/*
 * Declares the engine API published as PackageService. It covers an asynchronous SDK
 * initialisation that takes an extra string, and getters for the app key, retail id and
 * recommended language. It also gives provider-name lists per service kind or per API name,
 * language and GDPR setters, and task-based version and package-language queries.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;

import java.util.List;

@EngineApi(nameUsing = "PackageService")
public interface IPackageService {
    ITask<AngryVoid> initializeSDK(String extra);

    String getAppKey();

    List<String> getLoginServiceProviders();
    List<String> getPayServiceProviders();
    List<String> getShareServiceProviders();
    Boolean isDcAccountAvailable();

    Boolean isServiceExists(String apiName, String providerName);
    List<String> getServiceProviders(String apiName);

    String getRetailId();
    String getRecommendedLanguage();
    void setEngineLanguage(String langCode);
    void setGDPRPermission(Boolean permission);

    ITask<String> getVersionInfo();

    boolean provideExitUI();

    ITask<List<String>> getPackageLanguageList();
}
