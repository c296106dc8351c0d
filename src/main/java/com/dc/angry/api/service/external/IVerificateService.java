package com.dc.angry.api.service.external;

import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.task.ITask;

/**
 * ## IVerificateService
 * 提供各种验证服务
 */
@EngineApi(nameUsing = "VerificateService")
public interface IVerificateService {

    /**
     * ## 开始验证
     *
     * @param beforeStartParam 开始使用的参数
     * @return 验证结果
     */
    ITask<String> startCaptcha(String type, String beforeStartParam);
}
