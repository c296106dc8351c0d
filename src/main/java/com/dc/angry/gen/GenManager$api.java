/*
 * Links service names and interface types to the framework in two ways. A static initializer
 * passes twenty-one external service names, each with its interface, to ExternalApiMapper.map.
 * getServiceDefines returns a map from seven interface types to path strings. The static
 * registrations run once, when the class is initialized, so they happen before any method is
 * called on an instance. getServiceProviders contributes no providers, so this registry only
 * declares names, types and paths.
 */
package com.dc.angry.gen;

import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.external.IFAQService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IObbService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.IPluginUniqueService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.IStaffService;
import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.api.service.external.IVerificateService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$api implements IGenManager {
    static {
    // Each name is the interface's simple name without its leading I, for example IPayService
    // under PayService, so a lookup by name must use that exact spelling, including the
    // capitalized FAQService.
    ExternalApiMapper.map("PluginUniqueService",IPluginUniqueService.class);
	ExternalApiMapper.map("ShareService",IShareService.class);
	ExternalApiMapper.map("TranslateService",ITranslateService.class);
	ExternalApiMapper.map("ObbService",IObbService.class);
	ExternalApiMapper.map("DeviceService",IDeviceService.class);
	ExternalApiMapper.map("NetService",INetService.class);
	ExternalApiMapper.map("EngineLogService",IEngineLogService.class);
	ExternalApiMapper.map("GatewayService",IGatewayService.class);
	ExternalApiMapper.map("PayService",IPayService.class);
	ExternalApiMapper.map("VerificateService",IVerificateService.class);
	ExternalApiMapper.map("AccountService",IAccountService.class);
	ExternalApiMapper.map("EventService",IEventService.class);
	ExternalApiMapper.map("StaffService",IStaffService.class);
	ExternalApiMapper.map("NotifyService",INotifyService.class);
	ExternalApiMapper.map("PackageService",IPackageService.class);
	ExternalApiMapper.map("AdService",IAdService.class);
	ExternalApiMapper.map("LoginService",ILoginService.class);
	ExternalApiMapper.map("MonitorService",IMonitorService.class);
	ExternalApiMapper.map("FAQService",IFAQService.class);
	ExternalApiMapper.map("AuthenticateService",IAuthenticateService.class);
	ExternalApiMapper.map("PushService",IPushService.class);

}
    @Override
    public Map<Type,String> getServiceDefines() {
             // A new HashMap is built on every call, so a caller may change the returned map
             // without affecting later calls; the keys are Class objects, used here as Type.
             Map<Type,String> map=new HashMap<>();
        map.put(com.dc.angry.api.service.helper.IInvokerInterceptHelper.class,"helper/invoker");
	// IPluginService gets the single-character path "_", unlike the slash-separated paths given to
	// the helper interfaces.
	map.put(com.dc.angry.api.service.internal.IPluginService.class,"_");
	map.put(com.dc.angry.api.service.helper.IPayHelper.class,"helper/pay");
	// ICompressHandler and ICryptoHandler share the value "net"; because the keys are distinct
	// types, both entries survive, whereas a repeated key would keep only the last put.
	map.put(com.dc.angry.api.interfaces.ICompressHandler.class,"net");
	map.put(com.dc.angry.api.interfaces.ICryptoHandler.class,"net");
	map.put(com.dc.angry.api.service.helper.ILoginHelper.class,"helper/login");
	map.put(com.dc.angry.api.service.external.IDevicePushService.class,"push/device");
        return map;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // The empty array means this registry adds types and paths to the lookup but no
        // implementations.
        return new IGenProvider[]{
            };
    }
}
