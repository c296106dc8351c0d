/*
 * Declares the PayService engine API together with the plain data holders and error types it uses.
 * pay takes a ClientProduct, a Role and a JSON extra and returns an ITask of a string. Its @Aops
 * list attaches a synchronous-method handler and a log-view handler by class name. The other
 * methods fetch localised prices by product id, consume an order by id and check for unconsumed
 * orders. Payment failures are built through PayExFactory, whose constants each carry a 107xxx
 * code and a message looked up under the constant's name.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * ## PayService
 * 支付服务
 */
@EngineApi(nameUsing = "PayService")
public interface IPayService {

    /**
     * ## 调起支付窗口
     */
    @Aops({@Aop(useString = "com.dc.angry.inner.aop.handler.SyncMethodHandler"),
            @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")})
    ITask<String> pay(ClientProduct h2Product, Role role, JSONObject extra);

    /**
     * ## 根据产品ID数组获取本地化价格
     */
    List<ProductLocalizePrice> getProductLocalizePrice(List<String> productIds);

    /**
     * ## 根据订单号消耗订单
     */
    ITask<String> consumeOrder(String orderId);

    ITask<Boolean> checkUnconsumedOrder(String extend1);

    /**
     * 服务商品对象
     */
    class NativeProductInfo {
        /**
         * Every field starts as an empty string, so toString writes each one as "" rather than
         * dropping it, which fastjson's toJSONString does for null fields by default.
         */
        public String productId = "";
        public String productName = "";
        public String remoteAmount = "";
        public String remoteCurrency = "";
        public String configPayId = "";
        public String configAmount = "";
        public String configCurrency = "";
        public String reserve = "";

        @Override
        @NotNull
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    /**
     * 本地化商品对象
     */
    class ProductLocalizePrice {
        public String productId = "";
        public String amount = "";
        public String currency = "";
    }

    /**
     * 客户端商品对象
     */
    class ClientProduct {
        public String productId = "";
        public String productName = "";
    }

    /**
     * 角色对象
     */
    class Role {
        public String roleId = "";
        public String roleName = "";
        public String serverId = "";
        public String serverName = "";
    }

    enum PayExFactory implements IExFactory<PayEx> {
        PAY_NOT_LOGIN(107001),
        PAY_PARAM_ERROR(107002),
        PAY_CONNECT_THIRD_FAILED(107003),
        PAY_QUERY_UNCONSUMED_ERROR(107004),
        PAY_UNCONSUMED_ITEM(107005),
        PAY_CREATE_PCENTER_ERROR(107006),
        PAY_CREATE_GATEWAY_IP_BANNED(107007),
        PAY_CREATE_GATEWAY_ERROR(107008),
        PAY_CREATE_GATEWAY_DISCONNECT(107009),
        PAY_CREATE_TOKEN_ERROR(107010),
        PAY_PURCHASE_ERROR(107011),
        PAY_CHECK_PCENTER_ERROR(107012),
        PAY_CHECK_GATEWAY_IP_BANNED(107013),
        PAY_CHECK_GATEWAY_ERROR(107014),
        PAY_CHECK_GATEWAY_DISCONNECT(107015),
        PAY_CHECK_TOKEN_ERROR(107016),
        PAY_PURCHASE_CANCELED(107017),
        PAY_UNKNOWN(107999);

        /**
         * Numeric error code given to every PayEx this constant builds, e.g. 107001 for
         * PAY_NOT_LOGIN.
         */
        private int code;

        PayExFactory(int code) {
            this.code = code;
        }

        @Override
        public PayEx create(Throwable throwable, Integer subCode, String extra) {
            // Uses the constant's name as the message key, so PAY_UNKNOWN asks the message helper
            // for "PAY_UNKNOWN" and pairs the result with code 107999.
            return new PayEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), code, throwable, subCode, extra);
        }

        @Override
        public PayEx create(Throwable throwable) {
            return create(throwable, null, null);
        }

        /**
         * Extra overload that fills only the sub code and passes no cause or extra.
         */
        public PayEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public PayEx create() {
            // The cast is required because a bare create(null) would match both create(Throwable)
            // and create(Integer) and not compile; it picks the cause-only form.
            return create((Throwable) null);
        }
    }

    class PayEx extends DcEx {
        /**
         * Private, yet reachable from PayExFactory because both are nested in IPayService, so code
         * outside this interface gets a PayEx only through a factory constant.
         */
        private PayEx(String info, int code, Throwable throwable, Integer subCode, String extra) {
            super(info, code, throwable, subCode, extra);
        }
    }
}
