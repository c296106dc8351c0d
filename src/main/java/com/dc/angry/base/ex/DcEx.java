/*
 * Runtime exception carrying a main code and description, with a plugin code and message kept in
 * its extra JSONObject. The exception message is built by formatMessage as four labelled lines.
 * dump, extractMessage and getStack all delegate to one static IExRule, so setRule must be called
 * first or these throw NullPointerException.
 */
package com.dc.angry.base.ex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DcEx extends RuntimeException implements IExDescriber {
    /**
     * Static and shared by every DcEx instance; setRule replaces it for all of them.
     */
    private static IExRule mRule;

    private int mErrorCode;
    private String mErrorMessage;
    /**
     * Initialised before the constructor body runs, so the constructor's getExtra().put calls
     * always find a map.
     */
    private JSONObject extra = new JSONObject();

    protected DcEx(String desc, int code, Throwable cause, Integer pluginCode, String pluginMessage) {
        // For desc "x", code 1 and null plugin values, the message reads "\n> main message is:
        // x\n> main code is: 1\n> plugin code is: null\n> plugin message is: null".
        super(formatMessage(desc, code, pluginCode, pluginMessage), cause);
        this.mErrorMessage = desc;
        this.mErrorCode = code;
        this.getExtra().put("pluginCode", pluginCode);
        this.getExtra().put("pluginMessage", pluginMessage);
    }

    public static void setRule(IExRule mRule) {
        DcEx.mRule = mRule;
    }

    public static String dump(Throwable e) {
        return mRule.dump(e);
    }

    /**
     * Requires the rule's dump output to be JSON object text; returns null when it has no "msg"
     * field.
     */
    public static String extractMessage(Throwable e) {
        return JSON.parseObject(dump(e)).getString("msg");
    }

    private static String formatMessage(String desc, int code, Integer pluginCode, String pluginMessage) {
        return "\n> main message is: " + desc
                + "\n> main code is: " + code
                + "\n> plugin code is: " + pluginCode
                + "\n> plugin message is: " + pluginMessage;
    }

    /**
     * Returns null when the exception was built with a null plugin code.
     */
    public Integer getPluginCode() {
        return this.getExtra().getInteger("pluginCode");
    }

    public String getPluginMessage() {
        return this.getExtra().getString("pluginMessage");
    }

    @Override
    public int getCode() {
        return mErrorCode;
    }

    @Override
    public String getDescriber() {
        return mErrorMessage;
    }

    @Override
    public String getStack() {
        return mRule.getStack(this);
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }
}
