/*
 * Gathers the shared constants of the program into static nested classes, one per area: platform
 * names, payment keys and order flags, monitoring keys, gateway service names and paths, retail
 * ids, error codes, exception and log field names, service keys, usercenter action ids and handler
 * class names. Nothing here holds state or logic; every member is a static final value. The String
 * and int fields are compile-time constants, so Java copies their values into each class that
 * reads them, and changing one needs those classes rebuilt too. Values in different nested classes
 * can coincide, such as "errCode", "msg" or "360", so a value alone does not show its group.
 */
package com.dc.angry.base.global;

public final class GlobalDefined {

    public final static String EMPTY = "";
    /**
     * SEP is three characters long, so code that strips or skips it must move past all three, not
     * one.
     */
    public final static String SEP = "<#>";

    /**
     * Three lowercase platform identifiers held as plain strings, so matching one needs equals and
     * keeps the case as written.
     */
    public static final class platform {
        public static final String RPC = "rpc";
        public static final String UNITY = "unity";
        public static final String CORONA = "corona";

    }

    /**
     * Keys, request codes and order flags of the payment flow.
     */
    public static final class pay {
        /**
         * KEY_ERROR_CODE has the same text as service.OLD_PAY_CENTER_CODE, so one map key answers
         * to both names.
         */
        public static final String KEY_CONSUME_TYPE_RECEIPT         = "receipt";
        public static final String KEY_CONSUME_TYPE_SIGNATURE       = "signature";
        public static final String KEY_PAYLOAD                      = "developerPayload";
        public static final String KEY_ERROR_CODE                   = "errCode";
        public static final String KEY_CONSUME_TYPE_FROM_UNCONSUMED = "fromUnconsumed";

        /**
         * The two int request codes are one apart; keeping them distinct is what lets code
         * comparing a request code tell the two flows apart.
         */
        public static final int REQUEST_CODE_GOOGLE_PAY             = 9999;
        public static final int REQUEST_CODE_FLEXION_PAY            = 9998;

        /**
         * Order flags are decimal strings. This block uses the single digits 1 to 9, declared out
         * of numeric order and each used once, and a new flag compared with equals must not reuse
         * any of them.
         */
        public static final String ORDER_FLAG_TEST              = "5";
        public static final String ORDER_FLAG_ALIPAY            = "1";
        public static final String ORDER_FLAG_WECHAT            = "2";
        public static final String ORDER_FLAG_UNION             = "3";
        public static final String ORDER_FLAG_MYCARD_NEW        = "7";
        public static final String ORDER_FLAG_MYCARD_OLD        = "4";
        public static final String ORDER_FLAG_CODASHOP          = "9";
        public static final String ORDER_FLAG_PAYPAL            = "8";
        public static final String ORDER_FLAG_RHB               = "6";
        public static final String ORDER_FLAG_BAZAAR            = "180";
        public static final String ORDER_FLAG_FLEXION           = "190";

        /**
         * These flags, and the two three-digit flags above, are multiples of ten from 110 to 380,
         * each used once; being strings, "110" and "0110" would count as different flags.
         */
        public static final String ORDER_FLAG_360               = "360";
        public static final String ORDER_FLAG_OPPO              = "160";
        public static final String ORDER_FLAG_XIAOMI            = "170";
        public static final String ORDER_FLAG_DANGLE            = "150";
        public static final String ORDER_FLAG_JIFENG            = "140";
        public static final String ORDER_FLAG_LENOVO            = "130";
        public static final String ORDER_FLAG_GOOGLE            = "110";
        public static final String ORDER_FLAG_HUAWEI            = "120";
        public static final String ORDER_FLAG_BAIDU             = "210";
        public static final String ORDER_FLAG_SAMSUNG           = "200";
        public static final String ORDER_FLAG_IQIYI             = "220";
        public static final String ORDER_FLAG_GIONEE            = "230";
        public static final String ORDER_FLAG_VIVO              = "250";
        public static final String ORDER_FLAG_XY                = "300";
        public static final String ORDER_FLAG_PENGYOUWAN        = "310";
        public static final String ORDER_FLAG_KUAIKAN           = "320";
        public static final String ORDER_FLAG_MOBILEMARKET      = "330";
        public static final String ORDER_FLAG_XIAOMI_OVERSEA    = "350";
        public static final String ORDER_FLAG_TECENT            = "290";
        public static final String ORDER_FLAG_BILIBILI          = "280";
        public static final String ORDER_FLAG_MEITU             = "260";
        public static final String ORDER_FLAG_MEIZU             = "270";
        public static final String ORDER_FLAG_ONESTORE          = "240";
        public static final String ORDER_FLAG_QIDIAN            = "340";
        public static final String ORDER_FLAG_UC                = "370";
        public static final String ORDER_FLAG_WANDOUJIA         = "380";

    }

    /**
     * Parameter keys and event names for monitoring reports, all lowercase with underscores
     * between words.
     */
    public static final class monitor {
        public static final String PARAM_UID                    = "uid";
        public static final String PARAM_ROLEID                 = "role_id";
        public static final String PARAM_LEVEL                  = "level_value";
        public static final String PARAM_SCORE                  = "score";
        public static final String PARAM_CONTENTID              = "content_id";
        public static final String PARAM_CURRENCY               = "currency";
        public static final String PARAM_REVENUE                = "revenue";

        /**
         * EVENT_LEVEL is "level" while PARAM_LEVEL is "level_value", so an event name cannot stand
         * in for the parameter key of the same name.
         */
        public static final String EVENT_LOGIN                  = "login";
        public static final String EVENT_ROLE                   = "role";
        public static final String EVENT_LEVEL                  = "level";
        public static final String EVENT_PAY                    = "pay";

    }

    /**
     * Gateway routing strings of two kinds: S_PATH values are dot-free or dot-versioned service
     * names, some ending in ".v3" or ".v2", and H_PATH values are paths with no leading slash.
     */
    public static final class gateway {
        /**
         * S_PATH_UCENTER is a prefix of S_PATH_UCENTER_V3, and S_PATH_3PART_CENTER a prefix of
         * S_PATH_THIRD_PART_TOKEN, so matching with startsWith instead of equals would confuse
         * each pair.
         */
        public static final String S_PATH_UCENTER_V3                    = "usercenter.v3";
        public static final String S_PATH_UCENTER                       = "usercenter";
        public static final String S_PATH_3PART_CENTER                  = "thirdpartcenter";
        public static final String S_PATH_THIRD_PART_TOKEN              = "thirdpartcenterToken";
        public static final String S_PATH_OLD_PCENTER                   = "transcenter";
        public static final String S_PATH_TRANSLATION                   = "translation";
        public static final String S_PATH_DEVICE_PUSH                   = "devicepush";
        public static final String S_PATH_ERR_AGENT                     = "sdkerr";
        public static final String S_PATH_ADTRACE                       = "adtrace.v2";
        public static final String S_PATH_APP_ROUTE                     = "approute";

        /**
         * Paths with a slash pair a lowercase first segment with a capitalized second one, as in
         * "order/CreateOrder"; three paths have no slash at all.
         */
        public static final String H_PATH_SYNC_TEST                     = "sync/SyncTest";
        public static final String H_PATH_SYNC_GOOGLE                   = "sync/SyncGoogle";
        /**
         * H_PATH_OLD_PCENTER_ORDER is the bare "sync" segment that six of the other paths start
         * with before their slash, so a prefix match on it also catches those six.
         */
        public static final String H_PATH_OLD_PCENTER_ORDER             = "sync";
        public static final String H_PATH_UPDATE_ORDER                  = "sync/UpdateSp";
        public static final String H_PATH_SYNC_FLEXION                  = "sync/Flexion";
        public static final String H_PATH_SYNC_BAZAAR                   = "sync/Bazaar";
        public static final String H_PATH_SYNC_HUAWEI                   = "sync/HuaWei";
        public static final String H_PATH_GET_RETAIL                    = "GetClientRetailInfo";
        public static final String H_PATH_GET_ROUTE                     = "GetRegionRoute";
        public static final String H_PATH_CREATE_ORDER                  = "order/CreateOrder";
        /**
         * H_PATH_PROXYTRANS begins with the same text as S_PATH_TRANSLATION, so the two kinds of
         * string can share a word and still differ as whole values.
         */
        public static final String H_PATH_PROXYTRANS                    = "translation/ProxyTrans";

    }

    public static final class retail {
        /**
         * The first two retail ids share the value "12", so an id alone cannot tell those two
         * apart, and a reverse lookup from id to field finds two matches.
         */
        public static final String RETAIL_ID_XIAOMI                     = "12";
        public static final String RETAIL_ID_HUAWEI                     = "12";
        /**
         * The remaining ids, "50" and "49", are adjacent but declared in descending order.
         */
        public static final String RETAIL_ID_FLEXION                    = "50";
        public static final String RETAIL_ID_BAZAAR                     = "49";

    }

    /**
     * Error codes for the whole program. Six-digit BS codes use the first three digits for the
     * flow named in their comments (101 login, 102 account, 103 ad, 104 gateway, 105 social, 106
     * package, 107 pay, 108 share, 109 translate, 199 common) and the last three for the case,
     * counting up from 001 with 999 as the unknown case; six-digit SG codes start with 2; plugin
     * codes are three digits starting with 9, so they never collide with the six-digit ones.
     */
    public static final class code {
        /**
         * The only String in this class; it is a key name, not a code value, and cannot be
         * compared with the int codes.
         */
        public static final String ERR_NOTICE_CODE                      = "ERR_NOTICE_CODE";

        /** 登录流程-未知错误 */
        public static final int BS_LOGIN_UNKNOWN                        = 101999;
        /** 登录流程-第三方平台请求错误 */
        public static final int BS_LOGIN_THIRD_ERROR                    = 101001;
        /** 登录流程-第三方平台请求取消 */
        public static final int BS_LOGIN_THIRD_CANCEL                   = 101002;
        /** 登录流程-Ucenter请求错误 */
        public static final int BS_LOGIN_UCENTER_ERROR                  = 101003;
        /** 登录流程-网关请求错误:ip封禁 */
        public static final int BS_LOGIN_GATEWAY_IP_BANNED              = 101004;
        /** 登录流程-网关请求错误:body相关错误 */
        public static final int BS_LOGIN_GATEWAY_ERROR                  = 101005;
        /** 登录流程-网关请求错误:系统断开 */
        public static final int BS_LOGIN_GATEWAY_DISCONNECT             = 101006;
        /** 登录流程-用户选择退出 */
        public static final int BS_LOGIN_THIRD_RETAIL_CANCEL            = 101007;

        /** 账号流程-未知错误 */
        public static final int BS_ACCOUNT_UNKNOWN                      = 102999;
        /** 账号流程-参数错误 */
        public static final int BS_ACCOUNT_PARAM_ERROR                  = 102001;
        /** 账号流程-UCenter请求错误 */
        public static final int BS_ACCOUNT_UCENTER_ERROR                = 102002;
        /** 账号流程-网关请求错误:ip封禁 */
        public static final int BS_ACCOUNT_GATEWAY_IP_BANNED            = 102003;
        /** 账号流程-网关请求错误:body相关错误 */
        public static final int BS_ACCOUNT_GATEWAY_ERROR                = 102004;
        /** 账号流程-网关请求错误:系统断开 */
        public static final int BS_ACCOUNT_GATEWAY_DISCONNECT           = 102005;
        /** 账号流程-用户未登录 */
        public static final int BS_ACCOUNT_NOT_LOGIN                    = 102006;
        /** 账号流程-账户未绑定 */
        public static final int BS_ACCOUNT_PLATFORM_NOT_FOUND           = 102007;
        /** 账号流程-第三方平台请求错误 */
        public static final int BS_ACCOUNT_THIRD_ERROR                  = 102008;
        /** 账号流程-第三方平台请求取消 */
        public static final int BS_ACCOUNT_THIRD_CANCEL                 = 102009;
        /** 账号流程-Token无效 */
        public static final int BS_ACCOUNT_TOKEN_INVALID                = 102010;
        /** 账号流程-未获取到最新的Token */
        public static final int BS_ACCOUNT_TOKEN_NIL                    = 102011;
        /** 账号流程-错误的Token参数 */
        public static final int BS_ACCOUNT_TOKEN_ERROR                  = 102012;

        /** 内购流程-未知错误 */
        public static final int BS_PAY_UNKNOWN                          = 107999;
        /** 内购流程-用户未登陆 */
        public static final int BS_PAY_NOT_LOGIN                        = 107001;
        /** 内购流程-参数错误 */
        public static final int BS_PAY_PARAM_ERROR                      = 107002;
        /** 内购流程-与第三方购买接口对接失败 */
        public static final int BS_PAY_CONNECT_THIRD_FAILED             = 107003;
        /** 内购流程-查询未消耗列表失败 */
        public static final int BS_PAY_QUERY_UNCONSUMED_ERROR           = 107004;
        /** 内购流程-存在未消耗的商品 */
        public static final int BS_PAY_UNCONSUMED_ITEM                  = 107005;
        /** 内购流程-PCenter请求错误 */
        public static final int BS_PAY_CREATE_PCENTER_ERROR             = 107006;
        /** 内购流程-创建订单请求错误:ip封禁 */
        public static final int BS_PAY_CREATE_GATEWAY_IP_BANNED         = 107007;
        /** 内购流程-创建订单请求错误:body相关错误 */
        public static final int BS_PAY_CREATE_GATEWAY_ERROR             = 107008;
        /** 内购流程-创建订单请求错误:系统断开 */
        public static final int BS_PAY_CREATE_GATEWAY_DISCONNECT        = 107009;
        /** 内购流程-创建订单Token不一致 */
        public static final int BS_PAY_CREATE_TOKEN_ERROR               = 107010;
        /** 内购流程-支付失败 */
        public static final int BS_PAY_PURCHASE_ERROR                   = 107011;
        /** 内购流程-校验PCenter错误 */
        public static final int BS_PAY_CHECK_PCENTER_ERROR              = 107012;
        /** 内购流程-校验订单请求错误:ip封禁 */
        public static final int BS_PAY_CHECK_GATEWAY_IP_BANNED          = 107013;
        /** 内购流程-校验订单请求错误:body相关错误 */
        public static final int BS_PAY_CHECK_GATEWAY_ERROR              = 107014;
        /** 内购流程-校验订单请求错误:系统断开 */
        public static final int BS_PAY_CHECK_GATEWAY_DISCONNECT         = 107015;
        /** 内购流程-校验订单Token不一致 */
        public static final int BS_PAY_CHECK_TOKEN_ERROR                = 107016;
        /** 内购流程-购买取消 */
        public static final int BS_PAY_PURCHASE_CANCELED                = 107017;

        /** 社交流程-未知错误 */
        public static final int BS_SOCIAL_ERROR                         = 105001;
        /** 社交流程-用户选择取消 */
        public static final int BS_SOCIAL_CANCEL                        = 105002;

        /** 分享 */
        public static final int BS_SHARE_UNKNOWN                        = 108999;
        /**
         * Share cases count up from 108001, beneath the 108999 unknown code declared just above.
         */
        public static final int BS_SHARE_PARAM_ERROR                    = 108001;
        public static final int BS_SHARE_THIRD_ERROR                    = 108002;
        public static final int BS_SHARE_THIRD_CANCEL                   = 108003;

        /** 翻译 */
        public static final int BS_TRANSLATE_ERROR                      = 109001;

        /** 广告流程-未知错误 */
        public static final int BS_AD_UNKNOWN                           = 103999;
        /** 广告流程-广告未准备 */
        public static final int BS_AD_NOT_READY                         = 103001;
        /** 广告流程-广告未获得奖励 */
        public static final int BS_AD_NOT_REWARD                        = 103002;
        /** 广告流程-广告播放失败 */
        public static final int BS_AD_PLAYBACK_FAILED                   = 103003;
        /** 广告流程-参数错误 */
        public static final int BS_AD_PARAM_ERROR                       = 103004;

        /** BS 通用错误码 */
        public static final int BS_PACKAGE_INIT_FAILED                  = 106001;
        /**
         * The common family uses 199 as its prefix rather than the next free number, with 199999
         * as its unknown case, while BS_PACKAGE_INIT_FAILED above sits alone under 106.
         */
        public static final int BS_COMMON_UNKNOWN                       = 199999;
        public static final int BS_COMMON_METHOD_SYNC_ERROR             = 199001;

        /** 网关请求错误码 */
        public static final int BS_GATEWAY_UNKNOWN                      = 104999;
        /**
         * Gateway cases 104001 to 104004 sit below the unknown code 104999; the login, account and
         * pay families each declare their own gateway ip-ban, error and disconnect codes alongside
         * these.
         */
        public static final int BS_GATEWAY_PARAM_ERROR                  = 104001;
        public static final int BS_GATEWAY_DISCONNECT                   = 104002;
        public static final int BS_GATEWAY_IP_BANNED                    = 104003;
        public static final int BS_GATEWAY_ROUTE_ERROR                  = 104004;

        /** 社交服务错误码 */
        public static final int SG_LOGIN_TOKEN_NIL                      = 201001;

        /** 公共错误码 */
        public static final int SG_COMMON_NOTHING                       = 210004;
        /**
         * Common SG codes are declared from 210004 down to 210001; only the values matter, not
         * their order in source.
         */
        public static final int SG_COMMON_LOGIN                         = 210003;
        public static final int SG_COMMON_RETRY                         = 210002;
        public static final int SG_COMMON_TIP                           = 210001;

        /** 网关错误码 */
        public static final int SG_GATEWAY_DISCONNECT                   = 204001;
        /**
         * Gateway SG codes jump from 204001 to the run 204101 to 204106, and SG_GATEWAY_UNKNOWN is
         * the last case of that run rather than a 999 code as in the BS families.
         */
        public static final int SG_GATEWAY_REQUEST_ERROR                = 204101;
        public static final int SG_GATEWAY_IP_BANNED                    = 204102;
        public static final int SG_GATEWAY_CODE_ERROR                   = 204103;
        public static final int SG_GATEWAY_TOKEN_ERROR                  = 204104;
        public static final int SG_GATEWAY_PARAM_ERROR                  = 204105;
        public static final int SG_GATEWAY_UNKNOWN                      = 204106;

        /** 插件错误码 */
        public static final int PLUGIN_SDK_NOT_INIT                     = 999;
        /**
         * Plugin codes fall into tens-based groups: 901 to 904 data conversion, 905 to 914
         * connection and route, 921 to 923 login, 931 to 938 payment and waits, 951 to 953 sync
         * and migration, with PLUGIN_SDK_NOT_INIT alone at 999.
         */
        public static final int PLUGIN_CODE_COMPRESS_ERROR              = 901;
        public static final int PLUGIN_CODE_DECOMPRESS_ERROR            = 902;
        public static final int PLUGIN_CODE_ENCRYPT_ERROR               = 903;
        public static final int PLUGIN_CODE_DECRYPT_ERROR               = 904;
        public static final int PLUGIN_TCP_REQ_TIMEOUT                  = 905;
        public static final int PLUGIN_TCP_REQ_CANCEL                   = 906;
        public static final int PLUGIN_TCP_CONNECT_TIMEOUT              = 907;
        public static final int PLUGIN_TCP_CONNECTING                   = 908;
        public static final int PLUGIN_ROUTE_DATA_EMPTY                 = 909;
        public static final int PLUGIN_ROUTE_REGION_NOT_FOUND           = 910;
        public static final int PLUGIN_TCP_CLEAR_ALL                    = 911;
        public static final int PLUGIN_TCP_REQ_CONNECT_TIMEOUT          = 912;
        public static final int PLUGIN_TCP_REQ_NOT_PREPARED             = 913;
        public static final int PLUGIN_TCP_CONNECT_UNKNOWN_HOST         = 914;
        public static final int PLUGIN_GOOGLE_ACCOUNT_NIL               = 921;
        public static final int PLUGIN_KUAIKAN_ACCOUNT_REMOVED          = 922;
        public static final int PLUGIN_HUAWEI_LOGIN_INTENT_NULL         = 923;
        public static final int PLUGIN_GOOGLE_PRODUCT_ID_NOT_FOUND      = 931;
        public static final int PLUGIN_GOOGLE_PURCHASE_ERROR            = 932;
        public static final int PLUGIN_HUAWEI_PAY_NOT_SUPPORT           = 933;
        public static final int PLUGIN_HUAWEI_PAY_PURCHASE_AWAIT_NOT_EXHAUST  = 934;
        public static final int PLUGIN_HUAWEI_PAY_DATA_NULL             = 935;
        public static final int PLUGIN_HUAWEI_PAY_SUPPORT_AWAIT_NOT_EXHAUST  = 936;
        public static final int PLUGIN_HUAWEI_LOGIN_AWAIT_NOT_EXHAUST        = 937;
        public static final int PLUGIN_VK_LOGIN_AWAIT_NOT_EXHAUST       = 938;
        public static final int PLUGIN_PAY_SYNC_METHOD_ERROR            = 951;
        public static final int PLUGIN_MIGRATE_DATA_IO_ERROR            = 952;
        public static final int PLUGIN_MIGRATE_DATA_DECRYPT_ERROR       = 953;


    }

    /**
     * Key names for the fields of an exception record; EXP_CODE and EXP_MESSAGE have the same text
     * as service.NEW_CODE and service.OLD_PAY_CENTER_INFO.
     */
    public static final class exception {
        public static final String EXP_CODE                     = "code";
        /**
         * EXP_CODE, EXP_PLUGIN_CODE and EXP_SDK_CODE are three distinct keys, so one map can hold
         * all three codes at once.
         */
        public static final String EXP_PLUGIN_CODE              = "pluginCode";
        public static final String EXP_SDK_CODE                 = "sdkCode";
        public static final String EXP_MESSAGE                  = "msg";
        public static final String EXP_PLUGIN_MESSAGE           = "pluginMessage";
        public static final String EXP_STACK                    = "stack";
        public static final String EXP_EXTRA                    = "extra";

    }

    /**
     * Lowercase string identifiers; most are one word, XIAOMI_OVERSEA uses an underscore, and
     * QH360 is a digit string with the same text as pay.ORDER_FLAG_360.
     */
    public static final class extra {
        /**
         * DC, like ACCOUNT below, holds text unlike its field name, so code should use the field
         * rather than build the string from the name.
         */
        public final static String DC                               = "dianchu";

        public final static String ACCOUNT                          = "radical";
        public final static String WEIXIN                           = "weixin";
        public final static String QQ                               = "qq";
        public final static String QH360                            = "360";
        public final static String XIAOMI                           = "xiaomi";
        public final static String HUAWEI                           = "huawei";
        public final static String OPPO                             = "oppo";
        public final static String VIVO                             = "vivo";
        public final static String MEITU                            = "meitu";
        public final static String UC                               = "uc";
        public final static String LENOVO                           = "lenovo";
        public final static String MEIZU                            = "meizu";
        public final static String SAMSUNG                          = "samsung";
        public final static String GOOGLE                           = "google";
        public final static String VK                               = "vkontakte";
        public final static String BAZAAR                           = "bazaar";
        public final static String KUAIKAN                          = "kuaikan";
        public final static String XIAOMI_OVERSEA                   = "xiaomi_oversea";
        public final static String FLEXION                          = "flexion";
        public final static String APPSFLYER                        = "appsflyer";
        public final static String ADJUST                           = "adjust";
        public final static String AIHELPER                         = "aihelper";
        public final static String FIREBASE                         = "firebase";
        public final static String FACEBOOK                         = "facebook";
        public final static String DEVICE                           = "device";

    }

    public static final class log {
        /**
         * Type names all begin with "type_", so a prefix check tells them apart from the V_ keys
         * below.
         */
        public final static String TYPE_INTERACTION                 = "type_interaction";
        public final static String TYPE_CRASH                       = "type_crash";
        public final static String TYPE_NETWORK_BROKEN              = "type_network_broken";
        public final static String TYPE_NETWORK_CONTEXT             = "type_network_context";
        public final static String TYPE_CODE                        = "type_code";

        /**
         * V_DATA's text is "returnData", not "data", so it does not clash with service.NEW_DATA in
         * the same map.
         */
        public final static String V_STATUS                         = "status";
        public final static String V_TYPE_NAME                      = "typeName";
        public final static String V_ERROR_INFO                     = "errorInfo";
        public final static String V_DATA                           = "returnData";
        /**
         * Status codes are the digit strings "0" to "4" in declared order; being strings, they
         * compare with equals, not ==, unless both sides are the same literal.
         */
        public final static String V_CODE_WAIT                      = "0";
        public final static String V_CODE_TASK                      = "1";
        public final static String V_CODE_SUCCESS                   = "2";
        public final static String V_CODE_FAILED                    = "3";
        public final static String V_CODE_EXCEPTION                 = "4";

    }

    /**
     * Key names for service data. OLD_ and NEW_ fields give two spellings of the same kinds of
     * key: OLD_ ones are capitalized, as "Code", "Info" and "Data", and NEW_ ones lowercase, so a
     * case-sensitive map lookup finds only the spelling actually written.
     */
    public static final class service {
        /**
         * DEVICE_ID and DC_DEVICE_ID are separate keys whose texts differ only by the extra
         * prefix.
         */
        public final static String DEVICE_ID                        = "DeviceId";
        public final static String DC_DEVICE_ID                     = "DCDeviceId";
        public final static String ACTION_ID                        = "ActionId";
        /**
         * LOGIN_TYPE and IGNORE_GW_TOKEN start lowercase while the keys around them are
         * capitalized, so the case must be kept as written.
         */
        public final static String LOGIN_TYPE                       = "loginType";
        public final static String IGNORE_GW_TOKEN                  = "ignoreGwToken";
        public final static String UID                              = "Uid";
        public final static String SESSION_TOKEN                    = "SessionToken";
        public final static String REFRESH_TOKEN                    = "RefreshToken";
        public final static String SOCIAL_TOKEN                     = "SocialToken";
        public final static String THIRD_UID                        = "ThirdUid";
        public final static String UID_TYPE                         = "UidType";
        public final static String OLD_CODE                         = "Code";
        public final static String OLD_STAT                         = "Stat";
        public final static String OLD_INFO                         = "Info";
        public final static String OLD_DATA                         = "Data";
        /**
         * The order id keys differ in style: camel case for OLD_ORDER_ID and an underscore for
         * NEW_ORDER_ID.
         */
        public final static String OLD_ORDER_ID                     = "orderId";
        /**
         * OLD_PAY_CENTER_INFO and OLD_PAY_CENTER_CODE reuse the texts "msg" and "errCode", also
         * found in exception.EXP_MESSAGE and pay.KEY_ERROR_CODE.
         */
        public final static String OLD_PAY_CENTER_INFO              = "msg";
        public final static String OLD_PAY_CENTER_CODE              = "errCode";
        public final static String NEW_CODE                         = "code";
        public final static String NEW_INFO                         = "info";
        public final static String NEW_DATA                         = "data";
        public final static String NEW_ORDER_ID                     = "order_id";
    }

    /**
     * Usercenter action ids are plain ints, unlike most constants here, so they compare with ==
     * and need no parsing.
     */
    public static final class ucenter {
        /**
         * ActionIds of the "usercenter" service. The code sends 10000 (social login), 10002
         * (device login), 10003 (social login in bind mode) and 10010 (data migration) as literals
         * where it builds those requests; the account ones below fill the numbers between them.
         */
        public final static int ACTION_ACCOUNT_LOGIN                = 10001;
        /**
         * The account actions run from 10004 to 10009 without gaps; a new id in this block must
         * not take any of the literal values listed in the comment above.
         */
        public final static int ACTION_ACCOUNT_REGISTER             = 10004;
        public final static int ACTION_QUICK_REGISTER               = 10005;
        public final static int ACTION_TOKEN_LOGIN                  = 10006;
        public final static int ACTION_BIND                         = 10007;
        public final static int ACTION_UNBIND                       = 10008;
        public final static int ACTION_BINDING_LIST                 = 10009;
    }

    /**
     * Fully qualified handler class names kept as strings, so the compiler does not link them to
     * the classes they name; moving or renaming one of those classes leaves its string stale
     * without any build error.
     */
    public static final class aop {
        /**
         * The first five names share the package com.dc.angry.inner.aop.handler; the last two sit
         * in com.dc.angry.log.view.aop.
         */
        public final static String LOG_VIEW                         = "com.dc.angry.inner.aop.handler.LogViewHandler";
        public final static String LOG_ASYNC                        = "com.dc.angry.inner.aop.handler.LogAsyncHandler";
        public final static String LOG_AFTER                        = "com.dc.angry.inner.aop.handler.LogAfterHandler";
        public final static String SYNC_METHOD                      = "com.dc.angry.inner.aop.handler.SyncMethodHandler";
        public final static String TIMING                           = "com.dc.angry.inner.aop.handler.TimingHandler";
        public final static String DEBUG_NET                        = "com.dc.angry.log.view.aop.DebugNetController";
        public final static String DEBUG_USER                       = "com.dc.angry.log.view.aop.DebugUserController";

    }
}
