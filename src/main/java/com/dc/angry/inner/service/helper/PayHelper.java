/*
 * Builds payment-center requests, sends them through the gateway service, and keeps a saved record
 * of orders that were checked without a remote price. createOrder, checkConsumeTypeOrder and
 * checkOldSDKOrder each build a request body lazily inside a task, distribute it, and map the
 * gateway reply to an order id. When a consume check runs without a remote price, saveDirtyOrder
 * records provider, order id and pay id in priceDirtyData and in a JSON preference.
 * sendLocalizationPriceDirtyDatum later sends the remote amount and currency for those orders and
 * drops each one the server accepts. The instance lock guards saving, recording and those
 * removals. Two convertError methods map failures to pay exceptions.
 */
package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IProductManager;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.ConvertUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.ThreadUtils;
import com.dc.angry.utils.common.TypeUtil;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@ServiceProvider(IPayHelper.class)
public class PayHelper implements IPayHelper {

    @FindService
    IGatewayService gatewayService;
    @FindService
    IDeviceService deviceService;
    @FindService
    IErrorMsgHelper errorMsgHelper;

    @FindService
    IAccountService accountService;

    /**
     * Maps provider to a map of order id to pay id. It starts empty and is replaced by onStart
     * with the saved copy.
     */
    private Map<String, Map<String, String>> priceDirtyData = new HashMap<>();

    /**
     * Loads the map saved under "price_dirty_datum" into nested String maps; with nothing saved it
     * starts with an empty map. The parameterized type makes the inner values maps of strings
     * rather than generic JSON objects.
     */
    @SuppressWarnings("unused")
    void onStart() {
        String string = PreferManager.get("price_dirty_datum", "");
        if (!TextUtils.isEmpty(string)) {
            priceDirtyData = JSON.parseObject(string,
                    TypeUtil.createPType(Map.class, String.class,
                            TypeUtil.createPType(Map.class, String.class, String.class)));
        } else {
            priceDirtyData = new HashMap<>();
        }
    }

    /**
     * Writes the whole map as one JSON string each time, so the preference always mirrors memory
     * after a change.
     */
    private synchronized void save() {
        if (priceDirtyData != null) {
            PreferManager.set("price_dirty_datum", JSON.toJSONString(priceDirtyData));
        }
    }

    /**
     * Adds the order under its provider, creating the inner map on first use. Recording an order
     * id again keeps only the last pay id.
     */
    private synchronized void saveDirtyOrder(String provider, String orderId, String payId) {
        Map<String, String> dirtyOrders = priceDirtyData.get(provider);
        if (dirtyOrders == null) {
            dirtyOrders = new HashMap<>();
        }
        dirtyOrders.put(orderId, payId);
        priceDirtyData.put(provider, dirtyOrders);
        save();
    }

    @Override
    public void sendLocalizationPriceDirtyDatum(final String provider, final Map<String, IPayService.NativeProductInfo> infos) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                Map<String, String> dirtyOrders = priceDirtyData.get(provider);
                // A provider with no recorded orders sends nothing.
                if (dirtyOrders == null || dirtyOrders.size() <= 0) {
                    return;
                }
                // Walks a copy taken under the lock, since the callbacks below and new dirty orders
                // change the map meanwhile.
                Map<String, String> pending;
                synchronized (PayHelper.this) {
                    pending = new HashMap<>(dirtyOrders);
                }
                for (final String orderId : pending.keySet()) {
                    final String payId = pending.get(orderId);
                    // infos is keyed by pay id. An order whose pay id has no entry is skipped and
                    // stays recorded for a later call.
                    IPayService.NativeProductInfo amount = infos.get(payId);
                    if (amount != null) {
                        IGatewayService.GatewayRequestInfo requestInfo = new IGatewayService.GatewayRequestInfo();
                        requestInfo.servicePath = "thirdpartcenter";
                        requestInfo.httpPath = "sync/UpdateSp";

                        JSONObject object = new JSONObject();
                        object.put("order_id", orderId);
                        // Sends the remote amount and currency the server needs for this order.
                        object.put("sp_amount", amount.remoteAmount);
                        object.put("sp_currency", amount.remoteCurrency);
                        requestInfo.setBody(object.toJSONString());

                        // Replies arrive asynchronously. Only onSuccess is handled, so a failed
                        // request leaves the order recorded.
                        gatewayService.distribute(requestInfo).await(new Tasker.StubAwait() {
                            @Override
                            public void onSuccess(Object o) {
                                removeSyncedEntry((IGatewayService.GatewayRespondInfo) o);
                            }

                            public void removeSyncedEntry(IGatewayService.GatewayRespondInfo respondInfo) {
                                // A refused update keeps the order dirty for the next sync.
                                if (!respondInfo.isSuccess()) {
                                    return;
                                }
                                synchronized (PayHelper.this) {
                                    // Removes the order from the same inner map held in
                                    // priceDirtyData. Putting it back and saving writes the shrunk
                                    // map to the preference.
                                    dirtyOrders.remove(orderId);
                                    priceDirtyData.put(provider, dirtyOrders);
                                    save();
                                }
                            }
                        });

                        try {
                            // Spaces requests 100 ms apart. The pause happens only after a request
                            // was actually sent.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    @Override
    public ITask<String> createOrder(String provider,
                                     IPayService.NativeProductInfo nativeProductInfo,
                                     IPayService.Role role, JSONObject payload, String payId, IProductManager productManager) {
        // Builds the body lazily, distributes it, and turns the reply into an order id or a
        // PayCenterException.
        return Tasker.just(() -> buildCreateOrderRequest(role, nativeProductInfo, payId, payload, productManager, provider))
                .taskMap(gatewayService::distribute)
                .map(PayHelper::extractOrderId)
                .toTask();
    }

    private IGatewayService.GatewayRequestInfo buildCreateOrderRequest(IPayService.Role role, IPayService.NativeProductInfo nativeProductInfo, String payId, JSONObject payload, IProductManager productManager, String provider) {
        JSONObject body = new JSONObject();
        body.put("role_id", role.roleId);
        body.put("server_id", role.serverId);
        body.put("product_id", nativeProductInfo.productId);
        body.put("pay_id", payId);
        body.put("amount", nativeProductInfo.configAmount);
        body.put("currency", nativeProductInfo.configCurrency);
        body.put("device_id", deviceService.getDcDeviceId());

        JSONObject channel = new JSONObject();
        channel.put("roleName", role.roleName);
        channel.put("goodsName", nativeProductInfo.productName);
        body.put("channel", channel.toJSONString());

        body.put("payload", payload == null ? "" : payload.toJSONString());

        JSONObject reserveObj = DeviceUtil.packetDeviceInfo();
        // The amount and currency are concatenated with no separator, for example "0.99" and "USD"
        // give "0.99USD".
        reserveObj.put("remote_amount_crrency", nativeProductInfo.remoteAmount + nativeProductInfo.remoteCurrency);

        body.put("reserve", reserveObj.toString());

        String usePrice1 = "";
        String usePrice2 = "";
        // Remote prices are used only when the product list came from remote. Otherwise the sp
        // fields get empty strings.
        if (productManager.isProductUpdatedFromRemote()) {
            usePrice1 = nativeProductInfo.remoteAmount;
            usePrice2 = nativeProductInfo.remoteCurrency;
        }
        applyRemotePrice(provider, body, usePrice1, usePrice2);


        IGatewayService.GatewayRequestInfo reqInfo = new IGatewayService.GatewayRequestInfo();
        reqInfo.servicePath = "thirdpartcenter";
        reqInfo.httpPath = "order/CreateOrder";
        reqInfo.setBody(body.toJSONString());
        return reqInfo;
    }

    private static String extractOrderId(IGatewayService.GatewayRespondInfo gatewayRespondInfo) {
        // A successful reply with a non-empty order_id returns it. Anything else throws
        // PayCenterException carrying the reply's code, parsed as int, and its info.
        if (gatewayRespondInfo.isSuccess()) {
            String orderId = gatewayRespondInfo.getData().getString("order_id");
            if (!TextUtils.isEmpty(orderId)) {
                return orderId;
            }
        }
        throw new IPayHelper.PayCenterException(Integer.parseInt(gatewayRespondInfo.getCode()), gatewayRespondInfo.getInfo());
    }

    /**
     * The three listed providers never carry sp fields; for them both keys are removed. Every
     * other provider gets sp_amount and sp_currency, which may be empty strings.
     */
    private void applyRemotePrice(String provider, JSONObject obj, String remotePrice1, String remotePrice2) {
        if ("bazaar".equals(provider) ||
                "huawei".equals(provider) ||
                "xiaomi".equals(provider)) {
            obj.remove("sp_amount");
            obj.remove("sp_currency");
        } else {
            obj.put("sp_amount", remotePrice1);
            obj.put("sp_currency", remotePrice2);
        }
    }

    @Override
    public ITask<String> checkConsumeTypeOrder(final String provider, final String orderId, final String payId,
                                               final String sign, final String receipt,
                                               final String errOrderId, final boolean isForceGenerateOrder,
                                               String httpPath, IProductManager productManager) {
        // Builds the body lazily, distributes it, and resolves the order id according to
        // isForceGenerateOrder.
        return Tasker.just(() -> buildConsumeTypeRequest(sign, receipt, productManager, payId, provider, orderId, httpPath))
                .taskMap(gatewayService::distribute)
                .map(info -> extractConsumeOrderId(isForceGenerateOrder, errOrderId, info))
                .toTask();
    }

    private IGatewayService.GatewayRequestInfo buildConsumeTypeRequest(String sign, String receipt,
                                                                       IProductManager productManager, String payId,
                                                                       String provider, String orderId, String httpPath) {
        JSONObject body = new JSONObject();
        body.put("sign", sign);
        body.put("receipt", receipt);

        String usePrice1 = "";
        String usePrice2 = "";

        IPayService.NativeProductInfo info = productManager.getProductInfoByPayId(payId);
        // Remote prices are used only when the products came from remote and the pay id is known.
        // Otherwise the order is recorded as dirty, for every provider, so a later sync can send
        // the price.
        if (productManager.isProductUpdatedFromRemote() && info != null) {
            usePrice1 = info.remoteAmount;
            usePrice2 = info.remoteCurrency;
        } else {
            saveDirtyOrder(provider, orderId, payId);
            Agl.d("gcc:  insert dirty order data {provider:" + provider + ", orderId:" + orderId + ", payId:" + payId + "}");
        }

        applyRemotePrice(provider, body, usePrice1, usePrice2);

        IGatewayService.GatewayRequestInfo reqInfo = new IGatewayService.GatewayRequestInfo();
        reqInfo.servicePath = "thirdpartcenter";
        // The path comes from the caller, so one builder serves different check endpoints.
        reqInfo.httpPath = httpPath;
        reqInfo.setBody(body.toJSONString());
        return reqInfo;
    }

    private static String extractConsumeOrderId(boolean isForceGenerateOrder, String errOrderId,
                                                IGatewayService.GatewayRespondInfo gatewayRespondInfo) {
        // order_id is read before success is checked, so the check also needs a non-empty id.
        String orderId = ConvertUtils.notNull(gatewayRespondInfo.getData().getString("order_id"));
        // A success with an id returns that id. A failure throws PayCenterException, unless
        // isForceGenerateOrder is set, in which case errOrderId is returned instead.
        if (gatewayRespondInfo.isSuccess() && !TextUtils.isEmpty(orderId)) {
            return orderId;
        } else if (!isForceGenerateOrder) {
            throw new IPayHelper.PayCenterException(Integer.parseInt(gatewayRespondInfo.getCode()),
                    gatewayRespondInfo.getInfo());
        } else {
            return errOrderId;
        }
    }

    @Override
    public ITask<String> checkOldSDKOrder(String sign, String receipt, String orderId) {
        return Tasker.just(() -> buildOldSdkRequest(receipt, sign))
                .taskMap(gatewayService::distribute)
                .map(info -> extractOldSdkOrderId(orderId, info))
                .toTask();
    }

    private static IGatewayService.GatewayRequestInfo buildOldSdkRequest(String receipt, String sign) {
        // Builds a form-style body. Only the sign is URL-encoded; the receipt is inserted as-is.
        String content = "receipt=" + receipt + "&sign=" + URLEncoder.encode(sign);
        IGatewayService.GatewayRequestInfo reqInfo = new IGatewayService.GatewayRequestInfo();
        reqInfo.servicePath = "transcenter";
        reqInfo.httpPath = "sync";
        reqInfo.setBody(content);
        return reqInfo;
    }

    private static String extractOldSdkOrderId(String orderId, IGatewayService.GatewayRespondInfo gatewayRespondInfo) {
        String orderIdNew = "";
        JSONObject jsonObject = gatewayRespondInfo.getBodyAsObject();
        String code = jsonObject.getString("errCode");
        // Only errCode "0" takes the reply's order_id. Any other code, or an empty id, falls back
        // to the caller's orderId, so business failures never throw here.
        if ("0".equals(code)) {
            orderIdNew = ConvertUtils.notNull(gatewayRespondInfo.getData().getString("order_id"));
        }
        String string = !TextUtils.isEmpty(orderIdNew) ? orderIdNew : orderId;
        return string;
    }

    @Override
    public Throwable convertErrorForCreateOrder(Throwable throwable) {
        // Pay-center failures keep their code and info in the created pay error.
        if (throwable instanceof IPayHelper.PayCenterException) {
            IPayHelper.PayCenterException pce = (IPayHelper.PayCenterException) throwable;
            return IPayService.PayExFactory.PAY_CREATE_PCENTER_ERROR.create(throwable, pce.getCode(), pce.getInfo());
        } else if (throwable instanceof IGatewayService.GatewayEx) {
            int errCode = ((IGatewayService.GatewayEx) throwable).getCode();
            Throwable error;
            // Each of the three listed gateway codes picks its own factory. Any other gateway code
            // gets the generic gateway error.
            switch (errCode) {
                case 204104:
                    error = IPayService.PayExFactory.PAY_CREATE_TOKEN_ERROR.create(throwable);
                    break;
                case 204102:
                    error = IPayService.PayExFactory.PAY_CREATE_GATEWAY_IP_BANNED.create(throwable);
                    break;
                case 204001:
                    error = IPayService.PayExFactory.PAY_CREATE_GATEWAY_DISCONNECT.create(throwable);
                    break;
                default:
                    error = IPayService.PayExFactory.PAY_CREATE_GATEWAY_ERROR.create(throwable);
            }
            return error;

        } else {
            // Throwables of other types are returned unchanged.
            return throwable;
        }
    }

    @Override
    public Throwable convertErrorForCheckOrder(Throwable throwable) {
        // Same mapping as convertErrorForCreateOrder, using the check-order factories instead of
        // the create-order ones.
        if (throwable instanceof IPayHelper.PayCenterException) {
            IPayHelper.PayCenterException pce = (IPayHelper.PayCenterException) throwable;
            return IPayService.PayExFactory.PAY_CHECK_PCENTER_ERROR.create(throwable, pce.getCode(), pce.getInfo());
        } else if (throwable instanceof IGatewayService.GatewayEx) {
            int errCode = ((IGatewayService.GatewayEx) throwable).getCode();
            Throwable error;
            switch (errCode) {
                case 204104:
                    error = IPayService.PayExFactory.PAY_CHECK_TOKEN_ERROR.create(throwable);
                    break;
                case 204102:
                    error = IPayService.PayExFactory.PAY_CHECK_GATEWAY_IP_BANNED.create(throwable);
                    break;
                case 204001:
                    error = IPayService.PayExFactory.PAY_CHECK_GATEWAY_DISCONNECT.create(throwable);
                    break;
                default:
                    error = IPayService.PayExFactory.PAY_CHECK_GATEWAY_ERROR.create(throwable);
            }
            return error;
        } else {
            return throwable;
        }
    }
}
