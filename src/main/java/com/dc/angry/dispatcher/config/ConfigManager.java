/*
 * Reads config.json from the app's assets once, in the constructor, and serves each module's
 * "config" value by key. If the root has a "0" entry, the module tree is the text DcConf produces
 * from that entry and six Base64 key fields. Otherwise the root itself is the module tree.
 */
package com.dc.angry.dispatcher.config;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.ee.dcconf.DcConf;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 从assets读取配置文件、读取数据
 *
 */
public class ConfigManager implements IConfigManager {


    //各模块及其配置信息
    private JSONObject rootConfig;
    /**
     * Maps each module name to its "config" value; true keeps insertion order, so moduleSet and
     * the search in read follow the file's order.
     */
    private JSONObject configs = new JSONObject(true);
    /**
     * Single-slot out-parameters: getConf receives each array, and loadConfig reads slot 0
     * afterwards.
     */
    private byte[][] confBuf1 = new byte[1][], confBuf2 = new byte[1][], confBuf3 = new byte[1][];
    private Map<String, String> moduleByKey = new HashMap<>();


    public ConfigManager(Application application) {
        String config = DeviceUtil.readAssets(application, "config.json");
        this.rootConfig = JSONObject.parseObject(config, Feature.OrderedField);

        JSONObject configNode;
        if (rootConfig.getString("0") != null) {
            String decrypted = loadConfig();
            configNode = JSON.parseObject(decrypted, Feature.OrderedField);
        } else {
            configNode = rootConfig;
        }

        //加载实际配置信息
        for (String module : configNode.keySet()) {
            // Each top-level entry must be a JSON object; one without "config" is stored with a
            // null value.
            configs.put(module, configNode.getJSONObject(module).get("config"));
        }
    }

    private String loadConfig() {
        DcConf dcConf = new DcConf(decodeBase64(rootConfig.getString("0")));

        // Three getConf passes run, each with its own pair of key fields. Only the third buffer
        // supplies the result, and the first two error strings appear only in the failure message.
        String err1 = dcConf.getConf(confBuf1, getKeyPart1(), getKeyPart2());
        String err2 = dcConf.getConf(confBuf2, getKeyPart3(), getKeyPart4());
        String err3 = dcConf.getConf(confBuf3, getKeyPart5(), getKeyPart6());

        if (confBuf3[0] == null) {
            throw new RuntimeException("config failed,info=[err1:" + err1 + ",err2:" + err2 + ",err3:" + err3 + "]");
        }

        return new String(confBuf3[0]);
    }

    private byte[] getKeyPart1() {
        return decodeBase64(this.rootConfig.getString("1"));
    }

    private byte[] getKeyPart2() {
        return decodeBase64(this.rootConfig.getString("2"));
    }

    private byte[] getKeyPart3() {
        return decodeBase64(this.rootConfig.getString("3"));
    }

    private byte[] getKeyPart4() {
        return decodeBase64(this.rootConfig.getString("4"));
    }

    private byte[] getKeyPart5() {
        return decodeBase64(this.rootConfig.getString("5"));
    }

    private byte[] getKeyPart6() {
        return decodeBase64(this.rootConfig.getString("6"));
    }

    private byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    @Override
    public <T> T read(String key, Class<T> clazz) {
        // Tries the key as a module name first, then the module cached for that key, then scans
        // modules in order and caches the first that holds it. A key present in two modules
        // therefore resolves to the earlier one.
        if (configs.containsKey(key)) {
            return configs.getObject(key, clazz);
        }
        String module = moduleByKey.get(key);
        if (!TextUtils.isEmpty(module)) {
            return configs.getJSONObject(module).getObject(key, clazz);
        }

        for (String item : moduleSet()) {
            JSONObject config = configs.getJSONObject(item);
            if (config != null && config.containsKey(key)) {
                moduleByKey.put(key, item);
                return config.getObject(key, clazz);
            }
        }

        return configs.getObject(key, clazz);
    }

    @Override
    public Set<String> moduleSet() {
        return configs.keySet();
    }

}
