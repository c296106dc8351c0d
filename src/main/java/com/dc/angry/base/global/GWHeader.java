/*
 * Holds the header field names of the gateway data protocol as string constants, read by other
 * code under these field names rather than as repeated literals. Every name except HTTP_PATH
 * starts with "Gw-".
 */
package com.dc.angry.base.global;

/**
 * 网关数据协议Header字段定义<br>
 * */
public class GWHeader {

    public static final String SIGN                 = "Gw-Sign";
    public static final String CODE                 = "Gw-Code";
    public static final String TOKEN                = "Gw-Token";
    public static final String GW_KEY               = "Gw-Key";
    public static final String COMPRESS_TYPE        = "Gw-Compress-Type";
    public static final String HEARTBEAT            = "Gw-Heartbeat";
    public static final String PLUGIN               = "Gw-Plugin";
    public static final String ONE_WAY              = "Gw-Oneway";
    public static final String NONCE                = "Gw-Nonce";
    public static final String C_PUB                = "Gw-Cpub";
    public static final String S_PUB                = "Gw-Spub";
    public static final String INFO                 = "Gw-Info";
    public static final String DATA_HANDLE_TYPE     = "Gw-Datahandle-Type";
    /**
     * The one header name without the "Gw-" prefix, so a check on that prefix alone would miss it.
     */
    public static final String HTTP_PATH            = "Http-Path";

}
