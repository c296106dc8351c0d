/*
 * Contract for sending requests through the gateway, either with no region argument or to a named
 * region, and for listing, choosing and reading regions. GatewayRequestInfo carries the service
 * path, HTTP path, flags, method, headers and a byte body. GatewayRespondInfo holds the reply
 * headers and body text, parses that body lazily into JSON, and reads its code, info and data
 * views from the parsed object. GatewayExFactory builds GatewayEx errors whose code is fixed per
 * constant and whose message comes from the helper found through ServiceFinderProxy.
 */
package com.dc.angry.api.service.external;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;
import com.dc.angry.utils.common.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EngineApi(nameUsing = "GatewayService")
public interface IGatewayService {
    /**
     * Both AOP handlers get "distribute" as extra and are named by class string.
     */
    @Aops({@Aop(extra = "distribute", useString = "com.dc.angry.inner.aop.handler.LogAsyncHandler"),
            @Aop(extra = "distribute", useString = "com.dc.angry.log.view.aop.DebugNetController")})
    ITask<GatewayRespondInfo> distribute(GatewayRequestInfo gatewayInfo);

    ITask<AngryVoid> chooseRegion(String region);

    ITask<List<String>> getRegionList();

    ITask<GatewayRespondInfo> distributeTo(GatewayRequestInfo gatewayInfo, String region);

    RegionInfo getCurrentRegion();

    class GatewayEx extends DcEx {

        private GatewayEx(String message, int code, Throwable cause, Integer subCode, String ext) {
            super(message, code, cause, subCode, ext);
        }
    }

    /**
     * Two code ranges share this factory: the SG_ constants use 204xxx and the rest use 104xxx,
     * each set by argument, not order.
     */
    enum GatewayExFactory implements IExFactory<GatewayEx> {
        SG_GATEWAY_PARAM_ERROR(204105),
        SG_GATEWAY_DISCONNECT(204001),
        SG_GATEWAY_CODE_ERROR(204103),
        SG_GATEWAY_REQUEST_ERROR(204101),
        SG_GATEWAY_TOKEN_ERROR(204104),
        SG_GATEWAY_IP_BANNED(204102),
        SG_GATEWAY_UNKNOWN(204106),

        GATEWAY_PARAM_ERROR(104001),
        GATEWAY_DISCONNECT(104002),
        GATEWAY_IP_BANNED(104003),
        GATEWAY_ROUTE_ERROR(104004),
        GATEWAY_UNKNOWN(104999),

        ;

        private int code;

        GatewayExFactory(int code) {
            this.code = code;
        }

        @Override
        public GatewayEx create(Throwable cause, Integer subCode, String extra) {
            return new GatewayEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), code, cause, subCode, extra);
        }

        @Override
        public GatewayEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public GatewayEx create() {
            // The cast selects create(Throwable), because create(Integer) also accepts null.
            return create((Throwable) null);
        }

        /**
         * Builds an error carrying only a sub-code, with no cause and no extra text.
         */
        public GatewayEx create(Integer subCode) {
            return create(null, subCode, null);
        }
    }

    class GatewayRequestInfo {
        public String servicePath = "";
        public String httpPath = "";
        public boolean isOneWay = false; //是否通知型消息
        public boolean isSign = false; //是否签名, 默认不签名
        public boolean ignoreGwToken = false;
        public String method = "";
        public Map<String, String> header = new HashMap<>();
        /**
         * Starts empty, so getBodyByte and getBody work before any body is set; getBody then
         * returns the empty String.
         */
        private byte[] data = new byte[0];

        /**
         * Maps the JSON "body" property into the byte array using the platform default charset; a
         * null body throws NullPointerException.
         */
        @JSONField(name = "body")
        public void setBody(String body) {
            this.data = body.getBytes();
        }

        /**
         * Excluded from JSON, so the raw bytes never appear as a separate property.
         */
        @JSONField(serialize = false, deserialize = false)
        public byte[] getBodyByte() {
            return data;
        }

        /**
         * Decodes the bytes with the default charset and returns a parsed JSONObject when the text
         * is valid JSON, otherwise the String itself; for example "{\"a\":1}" gives a JSONObject
         * and "abc" stays a String.
         */
        public Object getBody() {
            Object body = new String(data);
            return StringUtils.isValidJson(body.toString()) ? JSON.parseObject(body.toString()) : body;
        }
    }

    class GatewayRespondInfo {
        public Map<String, String> header = new HashMap<>();
        public String body;

        /**
         * Parses body at most once and caches the result in entire; an empty or null body is not
         * cached, and each such call returns a fresh empty JSONObject.
         */
        public JSONObject getBodyAsObject() {
            if (entire == null && !TextUtils.isEmpty(body)) {
                entire = JSON.parseObject(body);
            }
            return entire == null ? new JSONObject() : entire;
        }

        /**
         * Once filled, it is never refreshed, so assigning body after the first parse leaves the
         * cached object stale.
         */
        private transient JSONObject entire;

        @JSONField(serialize = false, deserialize = false)
        public JSONObject getData() {
            var json = getBodyAsObject();
            var data = json.getJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            return data;
        }

        @JSONField(serialize = false, deserialize = false)
        public String getInfo() {
            var json = getBodyAsObject();
            return json.getString("info");
        }

        @JSONField(serialize = false, deserialize = false)
        public String getCode() {
            var json = getBodyAsObject();
            var code = json.getString("code");
            if (TextUtils.isEmpty(code))
                code = "-1";
            return code;
        }

        @JSONField(serialize = false, deserialize = false)
        public boolean isSuccess() {
            var code = getCode();
            return code.equals("0");
        }
    }

    class RegionInfo {
        public String regionName = "";
        public int regionId = 0;
    }
}
