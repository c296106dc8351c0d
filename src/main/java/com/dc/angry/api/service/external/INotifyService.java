/*
 * Publish and subscribe contract for notifications. notify sends an event, a sub-event and a JSON
 * message; observe registers a listener over those three values and returns a string; remove takes
 * a string id. Sender groups string constants, and the top-level constants give login, payment,
 * region and key event names.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.arch.action.Action3;

@EngineApi(nameUsing = "NotifyService")
public interface INotifyService {

    interface Sender {
        /**
         * Each constant's value is the same text as its name.
         */
        String MI = "MI";
        String MI_OVERSEA = "MI_OVERSEA";
        String GOOGLE = "GOOGLE";
        String FACEBOOK = "FACEBOOK";
        String VKONTAKTE = "VKONTAKTE";
        String MEITU = "MEITU";
        String TWITTER = "TWITTER";
        String FLEXION = "FLEXION";
        String UC = "UC";
        String MEIZU = "MEIZU";
        String HUAWEI = "HUAWEI";
        String OPPO = "OPPO";
        String VIVO = "VIVO";
        String TENCENT = "TENCENT";  // 应用宝
        String LENOVO = "LENOVO"; // 联想
        String KUAIKAN = "KUAIKAN";
        String ONESTORE = "ONESTORE";
        String SAMSUNG = "SAMSUNG";
        String DEVICE = "DEVICE";
    }

    /**
     * START and END names are pairs that share a prefix; each value is the constant's name in
     * lowercase.
     */
    String DEVICE_LOGIN_START = "device_login_start";
    String DEVICE_LOGIN_END = "device_login_end";

    String SOCIAL_LOGIN_START = "social_login_start";
    String SOCIAL_LOGIN_END = "social_login_end";

    String PAY_PURCHASE_SUCCESS = "pay_purchase_success";
    String PAY_PURCHASE_CANCEL = "pay_purchase_cancel";
    String PAY_PURCHASE_FAILED = "pay_purchase_failed";
    String PAY_ORDER_UNCONSUMEORDER = "pay_order_unconsumeorder";
    String PAY_PURCHASE_START = "pay_purchase_start";
    String PAY_CREATEORDER_FAILED = "pay_createorder_failed";
    String PAY_CHECKORDER_SUCCESS = "pay_checkorder_success";
    String PAY_CHECKORDER_FAILED = "pay_checkorder_failed";

    String REGION_GET_START = "region_get_start";
    String REGION_GET_END = "region_get_end";

    String APP_KEY_EVENT = "app_key_event";

    void notify(String event, String subEvent, JSONObject msg);

    /**
     * The listener's three parameters match the types of notify's event, sub-event and message.
     */
    String observe(Action3<String, String, JSONObject> listener);

    void remove(String id);
}
