/*
 * Turns any Throwable into a JSON string for the caller and queues the same data for the backend
 * interaction log. dump first makes sure it holds a DcEx and records that exception's code and
 * stack. It then walks the DcEx cause chain for codes and plugin details, builds a display message
 * from them, and picks a caller-facing "code" from the exception's service type and its own code.
 * buildMessage and putPluginError shape the message text. reportInteraction reads the finished
 * JSON back, so it must run after "code" and "msg" are set.
 */
package com.dc.angry.dispatcher.extra;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExRule;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.utils.common.ExHandleUtils;
import com.dc.angry.utils.common.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExRule implements IExRule {
    /**
     * Backend log service, looked up on first use and then kept.
     */
    private IBackendLogService backendLog;


    @Override
    public String getStack(Throwable ex) {
        return ExHandleUtils.exMsg(ex);
    }

    @Override
    public String dump(Throwable ex) {
        JSONObject jsObject = new JSONObject();

        JSONObject extra = new JSONObject();

        // Non-DcEx throwables are wrapped so the cast below always holds. The original is passed
        // to the factory, and for sync-method failures its code and info are carried over.
        if (!(ex instanceof DcEx)) {
            if (ex instanceof IInvokeHandler.SyncMethodException) {
                //由同步方法异常转换
                IInvokeHandler.SyncMethodException t = (IInvokeHandler.SyncMethodException) ex;
                ex = IErrorMsgHelper.DcCommonExFactory.COMMON_METHOD_SYNC_ERROR.create(ex, t.getCode(), t.getInfo());
            } else {
                //其他未知异常
                ex = IErrorMsgHelper.DcCommonExFactory.COMMON_UNKNOWN.create(ex);
            }
        }

        DcEx t1 = (DcEx) ex;
        jsObject.put("sdkCode", t1.getCode());
        jsObject.put("stack", getStack(t1));
        // extra is stored by reference, so the plugin fields put into it below still appear in the
        // output.
        jsObject.put("extra", extra);

        List<Integer> stack = new ArrayList<>();

        Integer pluginCode = null;
        String pluginMsg = null;
        // Walks from the top exception down while each cause is a DcEx. stack collects codes
        // outermost first. Because later links overwrite earlier ones, the plugin code and message
        // end up as the deepest non-empty ones. Example: codes 10 → 20 → 30, where 20 and 30 carry
        // plugin codes 7 and 9, give stack [10, 20, 30] and pluginCode 9.
        for (Throwable cause = t1; cause instanceof DcEx; cause = cause.getCause()) {
            DcEx dcCause = (DcEx) cause;
            stack.add(dcCause.getCode());
            if (dcCause.getPluginCode() != null) {
                pluginCode = dcCause.getPluginCode();
            }
            if (!TextUtils.isEmpty(dcCause.getPluginMessage())) {
                pluginMsg = dcCause.getPluginMessage();
            }
        }

        extra.put("pluginCode", pluginCode);
        extra.put("pluginMessage", pluginMsg);


        // An empty or null describer is stored unchanged, without the code suffix.
        String msg = t1.getDescriber();

        if (!TextUtils.isEmpty(msg)) {
            msg = buildMessage(stack, pluginCode, msg);

        }

        jsObject.put("msg", msg);


        // 网关相关异常
        if (t1 instanceof IGatewayService.GatewayEx) {

            // Backend disconnect and route failures become a retry, and the listed caller-facing
            // gateway codes pass through unchanged. Any other gateway code becomes a plain tip.
            switch (t1.getCode()) {
                case GlobalDefined.code.BS_GATEWAY_DISCONNECT:
                case GlobalDefined.code.BS_GATEWAY_ROUTE_ERROR:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_RETRY);
                    break;
                case GlobalDefined.code.SG_GATEWAY_DISCONNECT:
                    jsObject.put("code", t1.getCode());
                    break;
                case GlobalDefined.code.SG_GATEWAY_REQUEST_ERROR:
                case GlobalDefined.code.SG_GATEWAY_IP_BANNED:
                case GlobalDefined.code.SG_GATEWAY_CODE_ERROR:
                case GlobalDefined.code.SG_GATEWAY_TOKEN_ERROR:
                case GlobalDefined.code.SG_GATEWAY_PARAM_ERROR:
                case GlobalDefined.code.SG_GATEWAY_UNKNOWN:
                    jsObject.put("code", t1.getCode());
                    break;
                default:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);
                    break;
            }

        }
        //登陆相关异常
        else if (t1 instanceof ILoginService.LoginEx) {
            switch (t1.getCode()) {
                case GlobalDefined.code.BS_LOGIN_THIRD_CANCEL:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_NOTHING);
                    break;
                case GlobalDefined.code.BS_LOGIN_UCENTER_ERROR:
                    // User-center errors report a tip and rewrite msg from the plugin details.
                    putPluginError(jsObject, t1, stack);
                    break;
                case GlobalDefined.code.BS_LOGIN_GATEWAY_ERROR:
                case GlobalDefined.code.BS_LOGIN_GATEWAY_DISCONNECT:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_RETRY);
                    break;
                default:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);
            }

        }
        //账号相关异常
        else if (t1 instanceof IAccountService.AccountEx) {

            switch (t1.getCode()) {
                case GlobalDefined.code.BS_ACCOUNT_UCENTER_ERROR:
                    putPluginError(jsObject, t1, stack);
                    break;
                case GlobalDefined.code.BS_ACCOUNT_GATEWAY_ERROR:
                case GlobalDefined.code.BS_ACCOUNT_GATEWAY_DISCONNECT:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_RETRY);
                    break;
                case GlobalDefined.code.BS_ACCOUNT_THIRD_CANCEL:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_NOTHING);
                    break;
                case GlobalDefined.code.BS_ACCOUNT_TOKEN_INVALID:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_LOGIN);
                    break;
                case GlobalDefined.code.BS_ACCOUNT_TOKEN_NIL:
                    jsObject.put("code", GlobalDefined.code.SG_LOGIN_TOKEN_NIL);
                    break;
                case GlobalDefined.code.BS_ACCOUNT_TOKEN_ERROR:
                    jsObject.put("code", GlobalDefined.code.SG_GATEWAY_TOKEN_ERROR);
                    break;
                default:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);
                    break;
            }
        }
        //包内服务相关异常
        else if (t1 instanceof IPackageInnerService.PackageEx) {
            // Every package-service error maps to a retry, whatever its own code.
            jsObject.put("code", GlobalDefined.code.SG_COMMON_RETRY);
        }
        //支付相关异常
        else if (t1 instanceof IPayService.PayEx) {

            switch (t1.getCode()) {
                case GlobalDefined.code.BS_PAY_CONNECT_THIRD_FAILED:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_RETRY);
                    break;
                case GlobalDefined.code.BS_PAY_CREATE_TOKEN_ERROR:
                case GlobalDefined.code.BS_PAY_CHECK_TOKEN_ERROR:
                    jsObject.put("code", GlobalDefined.code.SG_GATEWAY_TOKEN_ERROR);
                    break;
                case GlobalDefined.code.BS_PAY_PURCHASE_CANCELED:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_NOTHING);
                    break;
                default:
                    jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);
                    break;
            }

        }
        //分享相关异常
        else if (t1 instanceof IShareService.ShareEx) {
            if (t1.getCode() == GlobalDefined.code.BS_SHARE_THIRD_CANCEL) {
                jsObject.put("code", GlobalDefined.code.SG_COMMON_NOTHING);
            } else {
                jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);
            }
        }
        //广告相关异常
        else if (t1 instanceof IAdService.AdEx) {
            jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);
        }
        //公共异常
        else if (t1 instanceof IErrorMsgHelper.DcCommonEx) {
            jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);
        } else if (t1 instanceof ITranslateService.TranslateEx) {
            jsObject.put("code", GlobalDefined.code.SG_COMMON_RETRY);
        } else {
            jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);
        }

        reportInteraction(jsObject);

        return jsObject.toJSONString();
    }


    /**
     * Copies the finished fields into an InteractionLogInfo on the calling thread, then hands only
     * the send to executeBySingle as a task, where the service lookup also happens. msg may hold
     * an integer set by putPluginError; getString turns it into text.
     */
    private void reportInteraction(JSONObject jsObject) {
        IBackendLogService.InteractionLogInfo info = new IBackendLogService.InteractionLogInfo();

        info.code = "" + jsObject.getInteger("code");
        info.sdkCode = "" + jsObject.getInteger("sdkCode");
        info.message = jsObject.getString("msg");
        info.stack = jsObject.getString("stack");
        JSONObject extra = jsObject.getJSONObject("extra");
        info.extra = extra.toJSONString();

        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                getBackendLog().dumpInteraction(info);
            }
        });
    }


    @NotNull
    private String buildMessage(List<Integer> stack, Integer pluginCode, String msg) {
        // Appends a parenthesised suffix and then repairs the end. With pluginCode 7 and stack
        // [10, 20], "Failed" becomes "Failed (code:7, stack: 10,20,", and the trailing comma is
        // swapped for ")", giving "Failed (code:7, stack: 10,20)". With no plugin code, the "("
        // has no leading space: "Failed(stack: 10)". Callers here always pass a stack holding at
        // least the top exception's code, so the text ends in a comma.
        final StringBuilder message = new StringBuilder(msg);
        if (pluginCode != null) {
            message.append(" (code:").append(pluginCode).append(", ");
        } else {
            message.append("(");
        }
        if (stack.size() > 0) {
            message.append("stack: ");
        }
        for (Integer code : stack) {
            message.append(code)
                    .append(",");
        }

        char endChar = message.charAt(message.length() - 1);

        if (endChar == ',') {
            message.deleteCharAt(message.length() - 1).append(")");
        } else if (endChar == '(') {
            message.deleteCharAt(message.length() - 1);
        }
        msg = message.toString();
        return msg;
    }


    /**
     * Forces a tip code and overwrites msg with the plugin message plus the code suffix. With no
     * plugin message, msg becomes the exception's numeric code instead.
     */
    private void putPluginError(JSONObject jsObject, DcEx t1, List<Integer> stack) {
        jsObject.put("code", GlobalDefined.code.SG_COMMON_TIP);

        if (t1.getPluginMessage() != null) {
            String msgWithCode = buildMessage(stack, t1.getPluginCode(), t1.getPluginMessage());
            jsObject.put("msg", msgWithCode);
        } else {
            jsObject.put("msg", t1.getCode());
        }
    }

    /**
     * Resolved lazily; a null result is looked up again on the next call.
     */
    private IBackendLogService getBackendLog() {
        if (backendLog == null) {
            backendLog = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return backendLog;
    }

}
