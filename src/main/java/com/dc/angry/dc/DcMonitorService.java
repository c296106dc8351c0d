/*
 * Reports tracking events and a per-region activation event to the adtrace.v2 gateway service,
 * keeping failed sends in the preferences entry unsend_events for later replay. doMonitor
 * normalizes the payload and skips events already marked uploaded. sendEvent2Server makes up to
 * five attempts with backoff, caches the payload after the first failure and deletes it when a
 * later attempt succeeds. Each gateway connection runs sendActiveEvent, which activates the region
 * if needed and then replays the cache via sendCacheEvents. saveSuccessConfig writes the success
 * markers those checks read, and cache rewrites are serialized on this instance's lock.
 */
package com.dc.angry.dc;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.DateUtil;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.util.Iterator;

@ServiceProvider(extra = "dianchu", value = IMonitorService.class)
public class DcMonitorService implements IMonitorService {

    /**
     * Track name that selects the extension payload. The event names below double as gateway HTTP
     * paths and as the names saveSuccessConfig switches on.
     */
    private static final String DC_EXTENSION_NAME = "dc_extension";
    private static final String CUSTOM_EVENT_NAME = "custom_event";
    private static final String EXTENSION_EVENT_NAME = "extension_event";
    private static final String ACTIVE_EVENT_NAME = "active_event";
    /**
     * Read from the caller's params and also written into the cached payload, so a replay applies
     * the same marker rule.
     */
    private static final String IS_REPEAT_KEY = "isRepeat";
    private static final String EVENT_ID_KEY = "event_id";
    private static final String EVENT_NAME_KEY = "event_name";
    private static final String IP_KEY = "ip";
    private static final String ROLE_ID_KEY = "role_id";

    /**
     * Assigned by the provider's binders rather than a constructor, so they are null until
     * injection.
     */
    @FindService IGatewayService gatewayService;
    @FindService IGatewayInnerService gatewayInnerService;
    @FindService IPackageService packageService;
    @FindService IAndroidService mAndroidService;

    /**
     * Both come from the plugin_monitor_dc config in onLoad and are copied into the custom and
     * active payloads.
     */
    private String adUuid;
    private String mChannelId;

    /**
     * A key missing from the config leaves the matching field null.
     */
    void onLoad(@ConfigName("plugin_monitor_dc") JSONObject config) {
        adUuid = config.getString("ad_uuid");
        mChannelId = config.getString("channel_id");
    }

    /**
     * Every onConnected callback of the gateway monitor runs the activation check and the cache
     * replay, not only the first.
     */
    void onStart() {
        gatewayInnerService.registerGatewayMonitor(new IGatewayTcpMonitor.DefaultGatewayTcpMonitor() {
            @Override
            public void onConnected() {
                sendActiveEvent();
            }
        });
    }

    /**
     * Events without an id are dropped. A null params object is replaced by an empty one, so later
     * reads and writes need no null checks.
     */
    @Override
    public void doMonitor(String trackName, String eventId, JSONObject eventParams) {
        if (eventId == null) {
            return;
        }
        if (eventParams == null) {
            eventParams = new JSONObject();
        }
        Agl.d("event --> trackName = " + trackName + " & trackId=" + eventId + " & extra = " + eventParams.toJSONString());
        // The dedupe key is eventId followed by role_id. For example, event "E1" with role "R9"
        // gives "E1R9", and without a role it is just "E1".
        String currentRoleKey = eventParams.getString(ROLE_ID_KEY);
        String currentRoleStr = currentRoleKey == null ? "" : currentRoleKey;
        // 通过key 找出之前是否上传过 如果没有当前的key 默认 0 没有上传过
        String currentKey = eventId + currentRoleStr;
        // isRepeat is false when absent, so an event whose key saveSuccessConfig already set to 1
        // is skipped; true sends it every time.
        boolean isRepeat = eventParams.containsKey(IS_REPEAT_KEY) && eventParams.getBoolean(IS_REPEAT_KEY);
        // 如果当前存在 key 并且值为 1 并且当前的事件不允许重复上传 就不上传了  isRepeat false 不允许上传方法TD事件中的参数默认为false
        if (!isRepeat && PreferManager.useEvents().get(currentKey, 0) == 1) {
            return;
        }
        JSONObject dataObject;
        // A JSONObject data is extended in place. Any other non-null value is wrapped under
        // reserve1, e.g. data "abc" becomes {"reserve1":"abc"}. The normalized object is stored
        // back so sendEvent2Server reads it as the body.
        Object data = eventParams.get("data");
        if (data instanceof JSONObject) {
            dataObject = (JSONObject) data;
        } else {
            dataObject = new JSONObject();
            if (data != null) {
                dataObject.put("reserve1", data);
            }
        }
        eventParams.put("data", dataObject);

        String eventName;
        // Extension events only add the app key and logical region. Every other track name gets
        // the full device payload and is sent as custom_event, with the track name kept in
        // event_name.
        if (DC_EXTENSION_NAME.equals(trackName)) {
            eventName = EXTENSION_EVENT_NAME;
            dataObject.put("app_key", packageService.getAppKey());
            dataObject.put("logical_region_id", gatewayInnerService.getDefaultRegionId());
        } else {
            dataObject.put("device_id", DeviceUtil.getDeviceId());
            dataObject.put("mac", DeviceUtil.getMacAddress());
            dataObject.put("os", 0);
            dataObject.put("timestamp", DateUtil.timestamp(false));
            dataObject.put("ad_uuid", adUuid);
            dataObject.put("channel_id", mChannelId);
            dataObject.put("user_agent", System.getProperty("http.agent"));
            dataObject.put("ex_user_agent", null);
            dataObject.put(EVENT_ID_KEY, eventId);
            dataObject.put(EVENT_NAME_KEY, trackName);
            dataObject.put(IP_KEY, NetworkUtils.getIPAddress(true));
            // Recorded so the payload itself states whether the event may repeat.
            dataObject.put(IS_REPEAT_KEY, isRepeat);
            eventName = CUSTOM_EVENT_NAME;
        }
        // An effectively final copy is needed for capture by the lambda below.
        JSONObject extra = eventParams;
        // An empty region id makes sendEvent2Server skip its region checks. On success the dedupe
        // key is marked and any cached copy is cleared.
        sendEvent2Server(eventName, eventParams, eventId, "").await(entity -> {
            saveSuccessConfig(eventName, extra, currentKey);
        }, error -> {
            // 请求失败
        });
    }

    /**
     * Replays each cached failed send once, to the path it was first sent to, using the cache key
     * for success handling. No retry is attached here, so a failed replay simply stays cached.
     */
    private void sendCacheEvents() {
        //本地读取 unsend_events 数据
        final JSONObject event = JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
        //然后先判断, 里面的参数是否为空 如果为空直接return
        if (event == null) {
            return;
        }
        // Entries with a null key or a non-object value are skipped rather than removed.
        Iterator<String> it = event.keySet().iterator();
        while (it.hasNext()) {
            final String key = it.next();
            if (key == null) {
                continue;
            }
            JSONObject object = event.getJSONObject(key);
            if (object == null) {
                continue;
            }
            Agl.d("sendCacheEvents key = %s, object = %s", key, object.toJSONString());
            // For custom events the cached data carries isRepeat, so saveSuccessConfig applies the
            // same marker rule as the first send. For active events the path is active_event and
            // the key is the region id, which marks that region active.
            final String path = object.getString("path");
            final JSONObject finalExtra = object.getJSONObject("data");

            // 事件是用什么发送的便用什么发送 key 设置为事件ID 方便成功后做其它处理
            Tasker.just(() -> {
                IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
                request.httpPath = path;
                request.servicePath = "adtrace.v2";
                request.setBody(finalExtra.toJSONString());
                return request;
            }).taskMap(request -> gatewayService.distribute(request))
                    .map(response -> response.body)
                    .await(result -> {
                        saveSuccessConfig(path, finalExtra, key);
                    });
        }
    }

    /**
     * With no region id, or with a region already marked active, only the cache is replayed.
     */
    private void sendActiveEvent() {
        String regionId = gatewayInnerService.getDefaultRegionId();
        if (TextUtils.isEmpty(regionId) || isRegionActive(regionId)) {
            sendCacheEvents();
            return;
        }
        JSONObject data = new JSONObject();
        data.put("device_id", DeviceUtil.getDeviceId());
        data.put("mac", DeviceUtil.getMacAddress());
        data.put("os", 0);
        data.put("timestamp", DateUtil.timestamp(false));
        data.put("ad_uuid", adUuid);
        data.put("channel_id", mChannelId);
        data.put("user_agent", System.getProperty("http.agent"));
        data.put("ex_user_agent", null);

        JSONObject extra = new JSONObject();
        extra.put("data", data);
        // The region id serves as both the cache key and the activation marker. trackId is empty
        // because activation has no dedupe key.
        sendEvent2Server(ACTIVE_EVENT_NAME, extra, "", regionId).await(
                entity -> {
                    // Marking success first removes the region's cached entry, so the replay that
                    // follows does not resend the activation; a failed send still triggers the
                    // replay.
                    saveSuccessConfig(ACTIVE_EVENT_NAME, extra, regionId);
                    sendCacheEvents();
                }, error -> {
                    sendCacheEvents();
                });
    }

    /**
     * Builds the send task for one event. count[0] is bumped each time the request supplier runs,
     * so it holds the current attempt number, and the retry handler decides from it whether to
     * wait and retry or to stop. One-element arrays give the lambdas mutable per-call state.
     */
    private Tasker<String> sendEvent2Server(String eventPath, JSONObject extra,
                                            String trackId, final String regionId) {
        int[] count = {0};
        // This send's own cache key, kept per call so concurrent sends do not overwrite it.
        String[] pendingEventKey = {null};
        // Only the data object goes out as the body; a missing one sends {}.
        JSONObject infoObject = extra.getJSONObject("data");
        if (infoObject == null) {
            infoObject = new JSONObject();
        }
        JSONObject finalInfoObject = infoObject;
        return Tasker.just(() -> {
            //尝试加1
            count[0]++;
            IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
            request.httpPath = eventPath;
            request.servicePath = "adtrace.v2";
            request.setBody(finalInfoObject.toJSONString());
            return request;
        }).taskMap(request -> gatewayService.distribute(request))
                .map(response -> response.body).runOnSubThread(UIHandler.INSTANCE.sub()).retryWhen((Func1<ITask<String>, Throwable>) err -> {
            // 超过5次就终止了
            if (count[0] == 5) {
                // The fifth failure ends the chain with that error.
                return Tasker.error(err);
            }

            if (count[0] < 5) {
                // The backoff doubles from 5000 ms: after attempt 1 it waits 5000, after 2 it
                // waits 10000, after 3 it waits 20000, and after 4 it waits 40000.
                int delayTime = (int) (Math.pow(2, count[0] - 1) * 5000);
                Agl.d("DcMonitorService retryWhen count[0] = %d, delayTime = %d, thread = %s",
                        count[0], delayTime, Thread.currentThread().getName());
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Here isRepeat is inverted: true means the event must not repeat. That is also
                // its value when the flag is absent, as for active events.
                boolean isRepeat = true;
                if (extra.containsKey(IS_REPEAT_KEY)) {
                    isRepeat = !extra.getBoolean(IS_REPEAT_KEY);
                }
                // 设置key value 为 1(上传&成功上传) 第一次为0(未上传)
                String currentRoleKey = extra.getString(ROLE_ID_KEY);
                String currentRoleStr = currentRoleKey == null ? "" : currentRoleKey;

                String currentKey = (trackId == null ? "" : trackId) + currentRoleStr;
                // A non-repeatable event that was marked uploaded meanwhile, e.g. by a cache
                // replay, needs no retry. Its cached copy exists only after the first failure,
                // hence the count check.
                if (PreferManager.useEvents().get(currentKey, 0) == 1 && isRepeat) {
                    if (count[0] > 1) {
                        removeCacheKey(currentKey);
                    }
                    return Tasker.error(err);
                }
                // Likewise, an activation whose region became active elsewhere stops retrying and
                // drops its cache entry.
                if (!TextUtils.isEmpty(regionId) && isRegionActive(regionId)) {
                    removeCacheKey(regionId);
                    return Tasker.error(err);
                }

                // 注意每次访问的key 要相同才能在成功后把缓存删除
                // 只有第一次用来储存失败缓存
                if (count[0] == 1) {
                    // The cache entry is written only on the first failure. Its key is kept in
                    // pendingEventKey so a later success removes the same entry. For example, a
                    // repeatable event E1 with role R9 is cached under E1R9 plus the current
                    // milliseconds, giving each send its own entry, while non-repeatable sends
                    // share E1R9.
                    String key;
                    if (ACTIVE_EVENT_NAME.equals(eventPath)) {
                        key = gatewayInnerService.getDefaultRegionId();
                    } else {
                        // Stores the caller's original repeat flag in the payload, since isRepeat
                        // here is its negation.
                        finalInfoObject.put(IS_REPEAT_KEY, !isRepeat);
                        // isRepeat true 不用拼接时间  false的话第一次拼接上时间作为key
                        key = isRepeat ? currentKey : currentKey + System.currentTimeMillis();
                    }
                    pendingEventKey[0] = key;
                    // 缓存本地key 等待网络恢复
                    synchronized (this) {
                        // The whole cache is parsed, updated and written back under the instance
                        // lock shared with the other cache writers, so concurrent sends do not
                        // lose each other's entries.
                        JSONObject unSendEvents = JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
                        JSONObject cacheEvent = new JSONObject();
                        cacheEvent.put("path", eventPath);
                        cacheEvent.put("data", finalInfoObject);
                        unSendEvents.put(key, cacheEvent);
                        String finalResult = JSONObject.toJSONString(unSendEvents);
                        PreferManager.useEvents().set("unsend_events", finalResult);
                    }
                }
            }
            return Tasker.success("");
        }).map(result -> {
            // Only a success after at least one failure can have a cache entry to delete.
            if (count[0] > 1) {
                String key;
                if (ACTIVE_EVENT_NAME.equals(eventPath)) {
                    key = gatewayInnerService.getDefaultRegionId();
                } else {
                    // This isRepeat defaults to false, unlike the retry handler. Both choices
                    // still resolve to the key written at the first failure: the plain key when
                    // the caller's flag is false, and pendingEventKey otherwise.
                    String roleId = extra.getString(ROLE_ID_KEY);
                    key = (trackId == null ? "" : trackId) + (roleId == null ? "" : roleId);
                    boolean isRepeat = false;
                    if (extra.containsKey(IS_REPEAT_KEY)) {
                        isRepeat = !extra.getBoolean(IS_REPEAT_KEY);
                    }
                    // isRepeat true 不用拼接时间  false的话上报成功后删除第一次请求时保存的缓存, key 是拼接了时间的
                    key = isRepeat ? key : pendingEventKey[0];
                }
                synchronized (this) {
                    JSONObject unSendEvents = JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
                    unSendEvents.remove(key);
                    String finalResult = JSONObject.toJSONString(unSendEvents);
                    PreferManager.useEvents().set("unsend_events", finalResult);
                }
            }
            return result;
        }).runOnMainThread(UIHandler.INSTANCE.main());
    }

    /**
     * Read-modify-write of the whole cache, under the same lock as the other writers of the cache.
     */
    private synchronized void removeCacheKey(String currentKey) {
        JSONObject unSendEvents = JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
        unSendEvents.remove(currentKey);
        String finalResult = JSONObject.toJSONString(unSendEvents);
        PreferManager.useEvents().set("unsend_events", finalResult);
    }

    // 每次点击保存的key保持不变
    private void saveSuccessConfig(String eventName, JSONObject extra, String key) {
        // extension 和 custom 事件 isRepeat 为 true 时上传后不保存 每次都发起新请求
        if ((CUSTOM_EVENT_NAME.equals(eventName) || EXTENSION_EVENT_NAME.equals(eventName))
                && (!extra.containsKey(IS_REPEAT_KEY) || !extra.getBoolean(IS_REPEAT_KEY))) {
            // The value 1 is what doMonitor and the retry handler check to skip non-repeatable
            // events; repeatable events are never marked.
            PreferManager.useEvents().set(key, 1);
        }
        if (ACTIVE_EVENT_NAME.equals(eventName)) {
            // For example, region "3" stores isactivity3 = true and timeStamp3 = the current time.
            PreferManager.useEvents().set(getActiveEventKey(key), true);
            PreferManager.useEvents().set("timeStamp" + key, DateUtil.timestamp(true));
        }
        // 保存成功后删除上传出错 的事件
        removeCacheKey(key);
    }

    /**
     * The activation flag's preference key is "isactivity" followed by the region id.
     */
    private String getActiveEventKey(String regionId) {
        return "isactivity" + regionId;
    }

    /**
     * A region without a stored flag counts as not yet active.
     */
    private boolean isRegionActive(String regionId) {
        return PreferManager.useEvents().get(getActiveEventKey(regionId), false);
    }
}
