/*
 * Service at path helper/login that groups login support steps. It turns errors from account and
 * login flows into tasks and sends a JSON body to the user center. It also logs in with a social
 * uid and token pair and reports the user type as an int.
 */
package com.dc.angry.api.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.base.apt.ano.ServiceDefine;
import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.task.ITask;

/**
 * 负责登陆过程中一些情况的处理
 */
@ServiceDefine(path = "helper/login")
public interface ILoginHelper {

    //发生异常时处理
    <T> ITask<T> doOnErrorForAccount(Throwable throwable);
    ITask<String> doOnErrorForLogin(Throwable t);
    ITask<String> requestUCenter(JSONObject body);
    ITask<String> socialLogin(ISocialService.UidAndToken uidAndToken);
    int getUserType();

    /**
     * Keeps info and code in its own fields and leaves RuntimeException's message unset, so
     * details are read through getInfo.
     */
    class UserCenterException extends RuntimeException implements IBusinessException {
        private String info;
        private Integer code;

        public String getInfo() {
            return info;
        }

        public Integer getCode() {
            return code;
        }

        public UserCenterException(String info, Integer code) {
            this.info = info;
            this.code = code;
        }
    }
}
