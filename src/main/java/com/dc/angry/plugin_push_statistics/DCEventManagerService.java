/*
 * Forwards SDK events from the notify service to monitoring backends. Once onStart registers
 * eventListener with the injected INotifyService, each event's payload is wrapped as {"data":
 * payload}. Depending on the event name and platform, the wrapped payload is reported to the
 * "dianchu" monitor under a label and an event code, and a few events are also reported to the
 * "adjust" monitor. The three service fields are assigned from outside by the generated provider's
 * injectors, and the listener sends nothing while the dianchu monitor is null.
 */
package com.dc.angry.plugin_push_statistics;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action3;

@ServiceProvider(IDCEventManagerService.class)
public class DCEventManagerService implements IDCEventManagerService {

    /**
     * Package-private so the generated provider in the same package can assign it directly.
     */
    @FindService
    INotifyService notifyService;

    /**
     * The extra tag tells the two IMonitorService fields apart, and the provider's findings use
     * the same "dianchu" and "adjust" tags.
     */
    @FindService(extra = "dianchu")
    IMonitorService dianchuMonitor;

    @FindService(extra = "adjust")
    IMonitorService adjustMonitor;

    public DCEventManagerService() {

    }

    /**
     * Registration happens only here and is never retried, so if notifyService has not been
     * injected yet, no events are ever observed.
     */
    void onStart() {
        if (notifyService != null){
            notifyService.observe(eventListener);
        }
    }

    // Maps SDK events (event name, login/pay platform, payload) to monitor reports
    private Action3<String, String, JSONObject> eventListener = (event, platform, data) -> {
        // Checked on every event rather than at registration, so a monitor assigned after start is
        // still used.
        if (dianchuMonitor == null) {
            return;
        }

        JSONObject params = new JSONObject();
        // A null payload becomes an empty object so the platform branches below always have a
        // "data" object to add reserve1 to.
        params.put("data", data == null ? new JSONObject() : data);

        // event must be non-null, since equals is called on it directly.
        if (event.equals("region_get_start")) {
            dianchuMonitor.doMonitor("获取用户中心路由开始", "event_7", params);

        } else if (event.equals("region_get_end")) {
            dianchuMonitor.doMonitor("获取用户中心路由结束", "event_8", params);
        } else if (event.equals("device_login_start")) {
            dianchuMonitor.doMonitor("设备号登陆开始", "event_9", params);

        } else if (event.equals("device_login_end")) {
            dianchuMonitor.doMonitor("设备号登陆结束", "event_10", params);
            // A finished device login is also reported to adjust as "guest_login", with an empty
            // label.
            if (adjustMonitor != null) {
                adjustMonitor.doMonitor("", "guest_login", params);
            }
        } else {
            // All other events are dispatched by platform, and a platform not listed here,
            // including null, reports nothing. Each branch first tags data with reserve1 set to
            // the lowercase platform name.
            if ("GOOGLE".equals(platform)||"FLEXION".equals(platform)) {
                if ("GOOGLE".equals(platform)){
                    params.getJSONObject("data").put("reserve1", "google");
                }else {
                    params.getJSONObject("data").put("reserve1", "flexion");
                }
                // Only GOOGLE and FLEXION handle payment events here. Cancel and order-creation
                // failure are matched but report nothing, and unlisted events fall through
                // silently.
                switch (event) {
                    case "pay_purchase_start":
                        dianchuMonitor.doMonitor("开始充值", "event_24", params);
                        break;
                    case "pay_purchase_success":
                        dianchuMonitor.doMonitor("充值成功", "event_26", params);
                        break;
                    case "pay_purchase_cancel":
                        break;
                    case "pay_purchase_failed":
                        dianchuMonitor.doMonitor("充值失败", "event_28", params);
                        break;
                    case "pay_order_unconsumeorder":
                        dianchuMonitor.doMonitor("查询有漏掉", "event_29", params);
                        break;
                    case "pay_checkorder_success":
                        dianchuMonitor.doMonitor("验证订单成功", "event_30", params);
                        break;
                    case "pay_checkorder_failed":
                        dianchuMonitor.doMonitor("验证订单失败", "event_31", params);
                        break;
                    case "pay_createorder_failed":
                        break;

                    case "social_login_start":
                        dianchuMonitor.doMonitor("社交账号登录开始", "event_11", params);
                        break;
                    case "social_login_end":
                        dianchuMonitor.doMonitor("社交账号登录结束", "event_12", params);
                        // Example: "social_login_end" with platform "GOOGLE" reports event_12 with
                        // reserve1 "google" to dianchu, then "google_login" to adjust. FLEXION
                        // gets only the dianchu report.
                        if ("GOOGLE".equals(platform)){
                            if (adjustMonitor != null) {
                                adjustMonitor.doMonitor("", "google_login", params);
                            }
                        }
                        break;
                }
            }  else if ("FACEBOOK".equals(platform)) {
                params.getJSONObject("data").put("reserve1", "facebook");
                switch (event) {
                    case "social_login_start":
                        dianchuMonitor.doMonitor("社交账号登录开始", "event_11", params);
                        break;
                    case "social_login_end":
                        dianchuMonitor.doMonitor("社交账号登录结束", "event_12", params);
                        break;
                }
            } else if ("HUAWEI".equals(platform)) {
                params.getJSONObject("data").put("reserve1", "huawei");

                switch (event) {
                    case "social_login_start":
                        dianchuMonitor.doMonitor("社交账号登录开始", "event_11", params);
                        break;
                    case "social_login_end":
                        dianchuMonitor.doMonitor("社交账号登录结束", "event_12", params);
                        break;
                }

            } else if ("OPPO".equals(platform)) {
                params.getJSONObject("data").put("reserve1", "oppo");
                switch (event) {
                    case "social_login_start":
                        dianchuMonitor.doMonitor("社交账号登录开始", "event_11", params);
                        break;
                    case "social_login_end":
                        dianchuMonitor.doMonitor("社交账号登录结束", "event_12", params);
                        break;
                }
            } else if ("TWITTER".equals(platform)) {
                params.getJSONObject("data").put("reserve1", "twitter");
                switch (event) {
                    case "social_login_start":
                        dianchuMonitor.doMonitor("社交账号登录开始", "event_11", params);
                        break;
                    case "social_login_end":
                        dianchuMonitor.doMonitor("社交账号登录结束", "event_12", params);
                        break;
                }
            } else if ("VKONTAKTE".equals(platform)) {
                params.getJSONObject("data").put("reserve1", "vkontakte");
                switch (event) {
                    case "social_login_start":
                        dianchuMonitor.doMonitor("社交账号登录开始", "event_11", params);
                        break;
                    case "social_login_end":
                        dianchuMonitor.doMonitor("社交账号登录结束", "event_12", params);
                        break;
                }
            }

        }
    };
}
