package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.apt.ano.EngineApi;

/**
 * ## PushService
 * 推送服务，用于推送消息
 */
@EngineApi(nameUsing = "PushService")
public interface IPushService {

    /**
     * ## 链接推送服务
     */
    void connectPush(JSONObject config, IPushListener listener);

    /**
     * ## 断开推送
     */
    void disconnectPush();

    /**
     * ## 推送服务链接监听器
     */
    interface IPushListener {

        /**
         * ## 推送服务链接监听器的链接成功
         * <p>
         * 回调链接服务连接成功
         */
        void onConnect();

        /**
         * ## 推送服务链接监听器的链接断开
         * <p>
         * 回调推送服务链接断开
         */
        void onDisconnect();

        /**
         * ## 推送服务链接监听器的数据接收
         * <p>
         * 回调推送服务，接受数据
         *
         * @param data 数据
         */
        void onRespond(String data);
    }
}
