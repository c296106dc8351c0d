/*
 * Contract, registered at the path push/device, that starts device push from JSON parameters and
 * returns a string task; RoleInfo is a plain role data holder.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.apt.ano.ServiceDefine;
import com.dc.angry.base.task.ITask;

@ServiceDefine(path = "push/device")
public interface IDevicePushService {
    ITask<String> startDevicePush(JSONObject params);

    class RoleInfo {
        public String lang;
        public String extra;
        public String role_id;
        public int server_id;
    }
}
