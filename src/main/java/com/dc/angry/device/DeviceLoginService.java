/*
 * Carries out device-based login. It builds a request with action id 10002, login type "device"
 * and the device identifiers, announces a start event, and hands the request to the login helper.
 * On success it announces an end event and yields the string "device". Errors from any step go to
 * the helper's error handler. The fields are filled by the generated provider through the
 * dispatcher before login is meant to be called.
 */
package com.dc.angry.device;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

/**
 * The generated provider repeats this interface and extra pair in its metadata, and the dispatcher
 * registers the instance under that pair.
 */
@ServiceProvider(value = ILoginService.class, extra = "device")
public class DeviceLoginService implements ILoginService {

    @FindService IDeviceService     deviceService;
    @FindService ILoginHelper       loginHelper;
    @FindService IGatewayInnerService gatewayInnerService;
    @FindService IPackageService packageService;
    @FindService INotifyService notifyService;


    @Override
    public ITask<String> login() {
        // Building the parameters inside the task makes the device service reads happen when the
        // task runs, not when login() is called.
        return Tasker.just(() -> {
            JSONObject params = new JSONObject();
            params.put("ActionId", 10002);
            params.put("loginType", "device");

            params.put("DeviceId",deviceService.getEngineDeviceId());
            params.put("DcDeviceId",deviceService.getDcDeviceId());

            params.put("DeviceType",deviceService.getDeviceType());
            params.put("DeviceOs", deviceService.getDeviceOs());
            return params;
        }).map((param)->{
            notifyService.notify("device_login_start","DEVICE",null);
            return param;
        }).taskMap(loginHelper::requestUCenter)
                .map((loginInfo) -> "device")
                .map((loginInfo) -> {
                                notifyService.notify("device_login_end","DEVICE",null);
                    return loginInfo;
                })
                .doOnError(loginHelper::doOnErrorForLogin)
                .toTask();
    }
}
