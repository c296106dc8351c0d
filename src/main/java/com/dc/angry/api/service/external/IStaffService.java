/*
 * Engine API published as StaffService with one call that takes a StaffInfo of user, role, server
 * and display details.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.apt.ano.EngineApi;

/**
 * ## 客服系统
 * 此方法会触发系统的官方界面
 * <li>**showStaffWindow**(staffInfo: [])</li>
 */
@EngineApi(nameUsing = "StaffService")
public interface IStaffService {

    /**
     * ## 官方Staff界面
     */
    void showStaffWindow(StaffInfo staffInfo);

    /**
     * ## 客服信息实体结构
     */
    class StaffInfo {
        /**
         * Every field defaults to an empty string, so any left unset read as "" rather than null.
         */
        public String uid = "";
        public String roleName = "";
        public String roleId = "";
        public String serverId = "";
        public String vip = "";
        public String recharge = "";
        public String language = "";
        public String title = "";
        public String showId = "";
    }
}
