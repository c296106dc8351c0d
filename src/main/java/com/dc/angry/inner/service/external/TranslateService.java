/*
 * Translates text through the injected IGatewayService and returns the result as an ITask<String>.
 * translate builds a JSON request body. requestGateway wraps that body in a gateway request,
 * unwraps the response envelope and throws TranslateException on a non-zero code. translate then
 * extracts aim_content from the returned data and rewraps any TranslateException as a
 * TRANSLATE_ERROR exception.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

@ServiceProvider(ITranslateService.class)
public class TranslateService implements ITranslateService {

    private static final String aimContentKey = "aim_content";

    @FindService
    IGatewayService gatewayService;

    @Override
    public ITask<String> translate(String body, String lang, boolean isExact, String srcLang) {
        return Tasker.just(() -> {
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("language", lang);
            bodyObj.put("content", body);
            // The gateway field names differ from the parameters: isExact is sent as "translate"
            // and srcLang as "srclang".
            bodyObj.put("translate", isExact);
            bodyObj.put("srclang", srcLang);
            return bodyObj;
        }).taskMap(this::requestGateway)
                .map(response -> {
                    // The envelope's data string is parsed a second time. For example, a data
                    // value of {"aim_content":"Hola"} yields "Hola", and a data value without that
                    // key yields null.
                    JSONObject dataJson = JSON.parseObject(response);
                    return dataJson.getString(aimContentKey);
                }).doOnError(error -> {
                    // Only TranslateException is rewrapped, carrying over its code and info. Any
                    // other error, such as a JSON parse failure, is passed on unchanged.
                    if (error instanceof TranslateException) {
                        TranslateException e = (TranslateException) error;
                        return Tasker.error(TranslateExFactory.TRANSLATE_ERROR.create(null, e.getCode(), e.getInfo()));
                    }
                    return Tasker.error(error);
                })
                .toTask();
    }

    private ITask<String> requestGateway(final JSONObject bodyObj) {

        return Tasker.just(() -> {
            IGatewayService.GatewayRequestInfo gatewayRequest = new IGatewayService.GatewayRequestInfo();
            gatewayRequest.servicePath = "translation";
            gatewayRequest.httpPath = "translation/ProxyTrans";
            // translate never puts "ignoreGwToken" into the body, so on that path ignoreToken is
            // null and ignoreGwToken defaults to true. The key is removed before serialization so
            // it is not sent in the request body.
            Boolean ignoreToken = bodyObj.getBoolean("ignoreGwToken");
            bodyObj.remove("ignoreGwToken");
            gatewayRequest.ignoreGwToken = ignoreToken == null ? true : ignoreToken;
            gatewayRequest.setBody(bodyObj.toJSONString());
            return gatewayRequest;
        }).taskMap(gatewayService::distribute)
                .map(response -> {
                    JSONObject jsonObject = JSON.parseObject(response.body);
                    int code = jsonObject.getInteger("code");
                    String info = jsonObject.getString("info");
                    String data = jsonObject.getString("data");
                    // For example, a response with code 0 returns its data string, while code 5
                    // with info "x" throws TranslateException("x", 5), which translate then
                    // rewraps.
                    if (code != 0) {
                        throw new TranslateException(info, code);
                    }
                    return data;
                }).toTask();
    }
}
