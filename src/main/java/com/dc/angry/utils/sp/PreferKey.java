/*
 * Collects the fixed key strings for stored preference entries, grouped into nested interfaces by
 * area: login, device identity, network gateway, monitoring, logging and payment. Fields declared
 * in an interface are implicitly public, static and final, so each key is a compile-time constant
 * read as, for example, PreferKey.Device.DEVICE_ID.
 */
package com.dc.angry.utils.sp;

public class PreferKey {
    //----------------------------------------Default--------------------------------------------//

    public interface People {
        String TOKEN = "local_token";
        String LOGIN_TYPE = "login_type";
    }

    //----------------------Dc设备的一些基本信息----------------------//
    public interface Device {
        String DEVICE_ID = "DCDeviceId";  //默认设备id的存储字段标识
        String DEVICE_ID_TYPE = "DCDeviceIdType"; //默认设备id类型的存储字段标识
        String DEVICE_ENGINE_LANG = "engineLanguage"; //DC内核的语言环境
    }

    //----------------------------------Network--------------------------------------//
    public interface Network {
        //DC网关缓存信息的key
        String CACHE_GATEWAY_INFO = "cacheGatewayInfo";
        String REGION_NAME = "dcRegionName";
        //dc region的唯一uuid字段
        String GETWAY_UUID = "getWayUUID";
    }

    //-------------------------Monitor---------------------------//
    public interface Monitor {
        //event和action存储容器，用于存储未上传到服务器的事件项
        String UNSEND_EVENTS = "unsend_events";
        String IS_ACTIVITY = "isactivity";
        //时间戳字段
        String IS_ACTIVITY_TIMESTAMP = "timeStamp";

        String DEVICE_PUSH_TOKEN = "devicePushToken";
    }

    public interface Log {
        //网络状态信息
        String NETWORK_CONTEXT_DATA = "network_context_data";
    }

    //-----------------------Product Buy Related----------------------//
    public interface Pay {
        //脏数据存储字段名
        String PRICE_DIRTY_DATUM = "price_dirty_datum";
    }
}
