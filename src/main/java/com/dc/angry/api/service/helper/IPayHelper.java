/*
 * Service at path helper/pay with the order steps behind payment. It creates an order from a
 * product id, its NativeProductInfo, a role, extra JSON, a pay type and a product manager. It
 * checks old-SDK orders and consume-type orders, and sends localised-price data for a merchant's
 * products. It converts raw errors from order creation and order checking into other Throwables.
 */
package com.dc.angry.api.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IProductManager;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.apt.ano.ServiceDefine;
import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.task.ITask;

import java.util.Map;

@ServiceDefine(path = "helper/pay")
public interface IPayHelper {
    /**
     * Interface field, so implicitly public static final; its value is "-1".
     */
    String unExistOrderId = "-1";

    ITask<String> createOrder(String productId, IPayService.NativeProductInfo config, IPayService.Role role, JSONObject extra, String payType, IProductManager productManager);
    ITask<String> checkOldSDKOrder(String extend1, String extend2, String extend3);
    ITask<String> checkConsumeTypeOrder(String productId, String currency,String price, String orderId, String serverId, String callbackInfo,
                                        boolean immediatelyCreateOrder, String payId, IProductManager productManager);
    void sendLocalizationPriceDirtyDatum(String merchantId, Map<String, IPayService.NativeProductInfo> needLocalizationPriceProducts);

    Throwable convertErrorForCreateOrder(Throwable throwable);
    Throwable convertErrorForCheckOrder(Throwable throwable);

    /**
     * Takes the code before the message; both come back through the IBusinessException getters
     * rather than getMessage.
     */
    class PayCenterException extends RuntimeException implements IBusinessException {
        private Integer code;
        private String msg;

        public PayCenterException(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public Integer getCode() {
            return code;
        }

        @Override
        public String getInfo() {
            return msg;
        }
    }
}
