/*
 * Moves data left by an older install into the current stores once, then sets a preference flag so
 * later calls return at once. migrateCache runs three task steps in a fixed order. First, legacy
 * SharedPreferences entries (the device id and the monitor activity keys) are copied into
 * PreferManager and removed from the old file. Second, an encrypted login file under the old data
 * path is decrypted and, when it names a third-party uid and platform, replayed as a social login
 * request. Third, stored event rows are resent through the monitor service and the event table is
 * dropped. The flag is written only by the final map step.
 */
package com.dc.angry.inner.service.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@ServiceProvider(IMigrateDataHelper.class)
public class MigrateDataHelper implements IMigrateDataHelper {

    /**
     * PreferManager flag that is set only after all three steps have produced a result. Once it is
     * true, migrateCache does no work.
     */
    private static final String MIGRATED_KEY = "isMigrated";
    /**
     * Resolved under the caller's old data path by both readLoginInfoFile and deleteLoginFile, so
     * both look at the same file.
     */
    private static final String LOGIN_FILE_NAME = "longe9.json";
    private static final String DC_DEVICE_PREFS = "DCDeviceId";
    private static final String MONITOR_PREFS = "ADMonitor";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String DEVICE_TYPE_KEY = "deviceType";
    /**
     * Monitor-preference keys whose names start with this prefix or with IS_ACTIVITY_TIMESTAMP are
     * moved into the events store under the same name.
     */
    private static final String ACTIVITY_KEY_PREFIX = "isactivity";
    private static final String IS_ACTIVITY_TIMESTAMP = "timeStamp";
    /**
     * Keys lifted out of an event's stored JSON and placed at the top level of the monitor
     * parameters, beside "data".
     */
    private static final String IS_REPEAT_KEY = "isRepeat";
    private static final String ROLE_ID_KEY = "role_id";

    @FindService
    IDeviceService deviceService;
    @FindService
    ILoginHelper loginHelper;
    @FindService(extra = "dianchu")
    IMonitorService monitorService;
    @FindService
    IErrorMsgHelper errorMsgHelper;
    @FindService
    IEventDaoHelper eventDaoHelper;
    @FindService
    IAndroidService mAndroidService;

    @Override
    public ITask<Integer> migrateCache(String oldDataPath) {
        // An already-migrated install gets success with 1 without reading any file or preference.
        if (PreferManager.get(MIGRATED_KEY, false)) {
            return Tasker.success(1);
        }
        // The path goes into migratePrefs and comes back unchanged so that migrateLoginInfo can
        // use it. migrateLoginInfo yields 1, which the event step ignores. markMigrated passes
        // through the event step's 1.
        return Tasker.just(oldDataPath)
                .taskMap(this::migratePrefs)
                .taskMap(this::migrateLoginInfo)
                .taskMap(this::migrateEventData)
                .map(MigrateDataHelper::markMigrated)
                .toTask();
    }

    /**
     * The Integer from the login step is not used. The event step depends only on the DAO
     * contents.
     */
    private ITask<Integer> migrateEventData(Integer integer) {
        return migrateEvents();
    }

    /**
     * Returns its input unchanged, so the task's result is the value from the event step.
     */
    private static Integer markMigrated(Integer integer) {
        PreferManager.set(MIGRATED_KEY, true);
        return integer;
    }


    /**
     * hookMap wraps the synchronous preference work in a task. The await callback carries the path
     * on to the next step.
     */
    private ITask<String> migratePrefs(String oldDataPath) {
        return Tasker.empty()
                .<String>hookMap((o, await) -> migrateLegacyPrefs(oldDataPath, o, await))
                .toTask();
    }

    private void migrateLegacyPrefs(String oldDataPath, Object o, IAwait await) {
        SharedPreferences dcPrefs = mAndroidService.getContext().getSharedPreferences(DC_DEVICE_PREFS, Context.MODE_PRIVATE);
        // Runs only when the old device file still holds a device id. The type is read alongside
        // it and is not checked for presence.
        if (dcPrefs != null && dcPrefs.contains(DEVICE_ID_KEY)) {
            DeviceUtil.cacheDeviceId(dcPrefs.getString(DEVICE_ID_KEY, ""), dcPrefs.getString(DEVICE_TYPE_KEY, ""));
            // Both keys are removed after caching, so a later run that finds the migrated flag
            // unset does not copy them again.
            dcPrefs.edit().remove(DEVICE_ID_KEY).apply();
            dcPrefs.edit().remove(DEVICE_TYPE_KEY).apply();
        }

        SharedPreferences mon = mAndroidService.getContext().getSharedPreferences(MONITOR_PREFS, Context.MODE_PRIVATE);
        if (mon != null) {
            for (Map.Entry<String, ?> entry : mon.getAll().entrySet()) {
                String key = entry.getKey();
                if (key == null) {
                    continue;
                }
                // A key is moved by copying its name and value as-is into the events store, then
                // removing it from the old file. No key can start with both prefixes, so no key is
                // moved twice.
                if (key.startsWith(ACTIVITY_KEY_PREFIX)) {
                    PreferManager.useEvents().set(entry.getKey(), entry.getValue());
                    mon.edit().remove(key).apply();
                }
                if (key.startsWith(IS_ACTIVITY_TIMESTAMP)) {
                    PreferManager.useEvents().set(entry.getKey(), entry.getValue());
                    mon.edit().remove(key).apply();
                }
            }
        }
        // Always reports success and passes the path on, even when neither preference file held
        // anything.
        await.onSuccess(oldDataPath);
    }

    /**
     * Reads the file, then runs the social login. The marker error for "nothing to log in with" is
     * turned into success with an empty string. Only on success is the file deleted and 1
     * returned. A read error, a decrypt error or a failed login stays an error, so the file is
     * kept.
     */
    private ITask<Integer> migrateLoginInfo(String oldDataPath) {
        return Tasker.empty()
                .<ISocialService.UidAndToken>hookMap((o, await) -> readLoginInfoFile(oldDataPath, o, await))
                .taskMap(this::socialLogin)
                .doOnError(MigrateDataHelper::recoverFromEmptyLogin)
                .map(loginInfo -> deleteLoginFile(oldDataPath, loginInfo))
                .toTask();
    }

    private void readLoginInfoFile(String oldDataPath, Object o, IAwait await) {
        File loginInfoFile = new File(oldDataPath, LOGIN_FILE_NAME);
        if (loginInfoFile.exists()) {
            // The buffer is sized to the whole file length, narrowed to int.
            byte[] content = new byte[(int) loginInfoFile.length()];
            try {
                FileInputStream fis = new FileInputStream(loginInfoFile);
                fis.read(content);
                fis.close();
            } catch (IOException e) {
                // Read failures use code 952 and decrypt failures use 953. Both are reported
                // through await and stop this method before any parsing.
                await.onError(new MigrateDataException(952, "读取longe9.json文件出现异常"));
                return;
            }

            // The raw bytes are turned into text with the platform default charset. That text is
            // then treated as Base64 by decryptLoginInfo.
            String fileContentStr = new String(content, Charset.defaultCharset());
            String decryptStr = null;
            try {
                decryptStr = decryptLoginInfo(fileContentStr);
            } catch (Exception e) {
                await.onError(new MigrateDataException(953, "解密longe9.json文件出现异常"));
                return;
            }
            Agl.d("MigrateDataHelper migrateLoginInfo decryptStr = %s", decryptStr);

            // A null parse result is handled as missing login info, the same as a missing file.
            JSONObject jsonObject = JSONObject.parseObject(decryptStr);
            if (jsonObject != null) {
                // Every key starting with "event" is copied as an int into the events store. This
                // happens before the uid check, so these values are kept even when no login
                // follows.
                for (String key : jsonObject.keySet()) {
                    if (key.startsWith("event")) {
                        PreferManager.useEvents().set(key, jsonObject.getIntValue(key));
                    }
                }

                String thirdUid = jsonObject.getString("thirdUid");
                String platform = jsonObject.getString("loginPlatform");

                // Both uid and platform must be non-empty. The token is null because the file
                // supplies only these two values.
                if (!TextUtils.isEmpty(thirdUid) && !TextUtils.isEmpty(platform)) {
                    await.onSuccess(new ISocialService.UidAndToken(platform, thirdUid, null));
                } else {
                    // EmptyLoginInfoError marks "nothing to replay". handleLoginError later turns
                    // it into success instead of failing the migration.
                    await.onError(new EmptyLoginInfoError());
                }
            } else {
                await.onError(new EmptyLoginInfoError());
            }
        } else {
            await.onError(new EmptyLoginInfoError());
        }
    }

    private static ITask<String> recoverFromEmptyLogin(Throwable e) {
        return await -> handleLoginError(e, await);
    }

    /**
     * Only the marker error is swallowed. Every other throwable is passed on unchanged.
     */
    private static void handleLoginError(Throwable e, IAwait await) {
        if (e instanceof EmptyLoginInfoError) {
            await.onSuccess("");
        } else {
            await.onError(e);
        }
    }

    /**
     * The incoming value is not used. The file is deleted whether the login ran or was skipped,
     * and 1 is always returned.
     */
    private static Integer deleteLoginFile(String oldDataPath, String loginInfo) {
        File loginInfoFile = new File(oldDataPath, LOGIN_FILE_NAME);
        if (loginInfoFile.exists()) {
            loginInfoFile.delete();
        }
        return 1;
    }

    /**
     * The request is built lazily inside the task and sent through loginHelper.requestUCenter. The
     * response is discarded and the platform name becomes the step's result.
     */
    private ITask<String> socialLogin(ISocialService.UidAndToken uidAndToken) {
        return Tasker.just(() -> buildSocialLoginRequest(uidAndToken))
                .taskMap(loginHelper::requestUCenter)
                .map(resp -> extractPlatform(uidAndToken, resp))
                .toTask();
    }

    private JSONObject buildSocialLoginRequest(ISocialService.UidAndToken uidAndToken) {
        JSONObject reqParams = new JSONObject();
        reqParams.put("ActionId", 10010);

        reqParams.put("DeviceId", deviceService.getEngineDeviceId());
        reqParams.put("DcDeviceId", deviceService.getDcDeviceId());
        reqParams.put("DeviceType", deviceService.getDeviceType());
        reqParams.put("DeviceOs", deviceService.getDeviceOs());

        reqParams.put("UidType", uidAndToken.platform);
        reqParams.put("ThirdUid", uidAndToken.uid);
        // The token is null for migrated logins, because readLoginInfoFile never supplies one.
        reqParams.put("SocialToken", uidAndToken.token);
        reqParams.put("Attach", uidAndToken.extra);

        // The platform is sent twice, as UidType and as loginType.
        reqParams.put("loginType", uidAndToken.platform);

        return reqParams;
    }

    private static String extractPlatform(ISocialService.UidAndToken uidAndToken, String resp) {
        return uidAndToken.platform;
    }


    /**
     * Hands every stored event to the monitor, then deletes the table. Deletion is a map step, so
     * it runs only after sendEventsToMonitor reports success.
     */
    private ITask<Integer> migrateEvents() {
        return Tasker.empty()
                .<Integer>hookMap((o, await) -> sendEventsToMonitor(o, await))
                .map(this::deleteEventTable)
                .toTask();
    }

    private void sendEventsToMonitor(Object o, IAwait await) {
        // A null list sends nothing but still reports success, so the table is deleted anyway.
        List<IEventDaoHelper.EventInfo> infos = eventDaoHelper.getAllData();
        if (infos != null) {
            for (IEventDaoHelper.EventInfo info : infos) {
                JSONObject realParams = new JSONObject();
                // Example: a row holding {"isRepeat":true,"role_id":"7","lv":3} is sent as
                // {"isRepeat":true,"role_id":"7","data":{"lv":3}}. A row whose JSON parses to null
                // is sent with only a null "data".
                JSONObject extras = JSON.parseObject(info.jsonStr);
                if (extras != null && extras.containsKey(IS_REPEAT_KEY)) {
                    realParams.put(IS_REPEAT_KEY, extras.getBooleanValue(IS_REPEAT_KEY));
                    extras.remove(IS_REPEAT_KEY);
                }
                if (extras != null && extras.containsKey(ROLE_ID_KEY)) {
                    realParams.put(ROLE_ID_KEY, extras.getString(ROLE_ID_KEY));
                    extras.remove(ROLE_ID_KEY);
                }
                realParams.put("data", extras);
                // Each event is handed over by name and id. The method does not wait for any
                // result from the monitor.
                monitorService.doMonitor(info.eventName, info.eventId, realParams);
            }
        }
        await.onSuccess(1);
    }

    private Integer deleteEventTable(Integer o) {
        eventDaoHelper.deleteTable();
        return o;
    }

    /**
     * Base64-decodes the text, then decrypts it with AES/CBC/PKCS5Padding using a fixed key and IV
     * built from string bytes. Empty input returns an empty string without touching the cipher.
     * Bad Base64 or padding throws, and the caller maps that to 953.
     */
    private String decryptLoginInfo(String content) throws Exception {
        String decryptValue = "";
        if (!TextUtils.isEmpty(content)) {
            byte[] keyByte = "YOUR_AES_KEY_16B".getBytes();
            byte[] encoded = Base64.decode(content, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyByte, "AES");
            IvParameterSpec iv = new IvParameterSpec("kXwL7X2+fgM=wuMd".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
            byte[] byteDecoder = cipher.doFinal(encoded);
            decryptValue = new String(byteDecoder, Charset.defaultCharset());
        }
        return decryptValue;
    }

    /**
     * A message-less marker type that implements IBusinessException. It is matched with instanceof
     * in handleLoginError.
     */
    private class EmptyLoginInfoError extends Throwable implements IBusinessException {
    }
}
