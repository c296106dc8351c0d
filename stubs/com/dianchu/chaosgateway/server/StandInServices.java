// Part of the plain stand-in for the game's gateway server (see StandInGateway): the services
// behind the gateway. Each answer is computed from the request: usercenter keeps the users,
// accounts, bindings and tokens it made (in memory, for the life of the server); thirdpartcenter
// and transcenter keep the orders they made; approute describes this server's own regions;
// translation, adtrace.v2 and sdkerr answer from the request body, and sdkerr keeps the bodies it
// received (for tests to read). The usercenter ActionIds are the ones the SDK sends (the account
// ones are named in GlobalDefined.ucenter).
package com.dianchu.chaosgateway.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.global.GlobalDefined;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class StandInServices {

    /** What the gateway sends back: Gw-Code, optional Gw-Info and Gw-Token, and the body. */
    static final class Answer {
        final String gwCode;
        final String info;
        final String token;
        final byte[] body;

        Answer(String gwCode, String info, String token, byte[] body) {
            this.gwCode = gwCode;
            this.info = info;
            this.token = token;
            this.body = body;
        }

        static Answer ok(JSONObject body) {
            return ok(body, null);
        }

        static Answer ok(JSONObject body, String token) {
            return new Answer("1", null, token, body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer gateway(String code, String info) {
            return new Answer(code, info, null, null);
        }
    }

    // usercenter "Stat" values other than 0
    private static final int STAT_PARAM = 1;
    private static final int STAT_NO_ACCOUNT = 2;
    private static final int STAT_WRONG_PASSWORD = 3;
    private static final int STAT_ACCOUNT_EXISTS = 4;
    private static final int STAT_TOKEN_INVALID = 5;
    private static final int STAT_BOUND_ELSEWHERE = 6;
    private static final int STAT_NOT_BOUND = 7;
    private static final int STAT_UNKNOWN_ACTION = 8;

    private static final String ACCOUNT = "radical";
    private static final String DEVICE = "device";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final int port;
    private final String[][] regions = {{"asia", "1"}, {"europe", "2"}};

    // uid -> (platform -> id on that platform)
    private final Map<String, Map<String, String>> users = new HashMap<>();
    // platform + "\u0000" + id -> uid
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> sessionTokens = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    // sdkerr (log report) bodies, oldest first
    final List<String> sdkerrBodies = new CopyOnWriteArrayList<>();
    private int nextUid = 100001;
    private int nextOrder = 1;
    private int nextGuest = 1;

    StandInServices(int port) {
        this.port = port;
    }

    synchronized Answer answer(String servicePath, String httpPath, Map<String, String> metadata, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        String path = httpPath == null ? "" : httpPath;
        switch (servicePath) {
            case "usercenter":
                return usercenter(parse(text), metadata.get("Gw-Token"));
            case "approute":
                if ("GetRegionRoute".equals(path)) return regionRoute();
                if ("GetClientRetailInfo".equals(path)) return retailInfo(metadata.get("Gw-Key"));
                break;
            case "translation":
                return translation(parse(text));
            case "adtrace.v2":
                return adtrace(path, parse(text));
            case "sdkerr":
                return sdkerr(text);
            case "thirdpartcenter":
                return thirdpartcenter(path, parse(text));
            case "transcenter":
                return transcenter(text);
            default:
                break;
        }
        return Answer.gateway("100", "unknown service " + servicePath + " " + path);
    }

    private static JSONObject parse(String text) {
        if (text.isEmpty()) return new JSONObject();
        try {
            JSONObject o = JSON.parseObject(text);
            return o == null ? new JSONObject() : o;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    // ------------------------------------------------------------------ usercenter

    private Answer usercenter(JSONObject req, String sessionToken) {
        int action = req.getIntValue("ActionId");
        switch (action) {
            case 10000: // social login
            case 10003: // social login in bind mode
            case 10010: // login of data migrated from the old SDK
                return login(req.getString("UidType"), req.getString("ThirdUid"), true);
            case 10002: { // device login
                String device = req.getString("DcDeviceId");
                if (isEmpty(device)) device = req.getString("DeviceId");
                return login(DEVICE, device, true);
            }
            case GlobalDefined.ucenter.ACTION_ACCOUNT_LOGIN:
                return accountLogin(req.getString("Account"), req.getString("Password"));
            case GlobalDefined.ucenter.ACTION_ACCOUNT_REGISTER:
                return accountRegister(req.getString("Account"), req.getString("Password"));
            case GlobalDefined.ucenter.ACTION_QUICK_REGISTER:
                return quickRegister();
            case GlobalDefined.ucenter.ACTION_TOKEN_LOGIN:
                return tokenLogin(req.getString("RefreshToken"));
            case GlobalDefined.ucenter.ACTION_BIND:
                return bind(sessionToken, req.getString("UidType"), req.getString("ThirdUid"));
            case GlobalDefined.ucenter.ACTION_UNBIND:
                return unbind(sessionToken, req.getString("UidType"));
            case GlobalDefined.ucenter.ACTION_BINDING_LIST:
                return bindingList(sessionToken);
            default:
                return stat(STAT_UNKNOWN_ACTION, "unknown ActionId " + action);
        }
    }

    /** Logs in the user bound to (platform, id), creating one when create is set. */
    private Answer login(String platform, String id, boolean create) {
        if (isEmpty(platform) || isEmpty(id)) return stat(STAT_PARAM, "missing platform or id");
        String uid = bindings.get(key(platform, id));
        if (uid == null) {
            if (!create) return stat(STAT_NO_ACCOUNT, "no such account");
            uid = newUser(platform, id);
        }
        return issueTokens(uid, null);
    }

    private Answer accountLogin(String account, String password) {
        if (isEmpty(account) || isEmpty(password)) return stat(STAT_PARAM, "missing Account or Password");
        String stored = passwords.get(account);
        if (stored == null) return stat(STAT_NO_ACCOUNT, "no such account");
        if (!stored.equals(password)) return stat(STAT_WRONG_PASSWORD, "wrong password");
        return login(ACCOUNT, account, false);
    }

    private Answer accountRegister(String account, String password) {
        if (isEmpty(account) || isEmpty(password)) return stat(STAT_PARAM, "missing Account or Password");
        if (passwords.containsKey(account)) return stat(STAT_ACCOUNT_EXISTS, "account exists");
        passwords.put(account, password);
        return issueTokens(newUser(ACCOUNT, account), null);
    }

    /** Makes an account and its password; the client logs in with them afterwards. */
    private Answer quickRegister() {
        String account;
        do {
            account = "guest" + (nextGuest++);
        } while (passwords.containsKey(account));
        String password = randomHex(4);
        passwords.put(account, password);
        newUser(ACCOUNT, account);
        JSONObject body = ok();
        body.put("Account", account);
        body.put("Password", password);
        return Answer.ok(body);
    }

    private Answer tokenLogin(String refreshToken) {
        if (isEmpty(refreshToken)) return stat(STAT_PARAM, "missing RefreshToken");
        String uid = refreshTokens.get(refreshToken);
        if (uid == null) return stat(STAT_TOKEN_INVALID, "refresh token invalid");
        return issueTokens(uid, refreshToken);
    }

    private Answer bind(String sessionToken, String platform, String id) {
        String uid = sessionToken == null ? null : sessionTokens.get(sessionToken);
        if (uid == null) return Answer.gateway("230", "session token invalid");
        if (isEmpty(platform) || isEmpty(id)) return stat(STAT_PARAM, "missing UidType or ThirdUid");
        String owner = bindings.get(key(platform, id));
        if (owner != null && !owner.equals(uid)) return stat(STAT_BOUND_ELSEWHERE, "bound to another user");
        Map<String, String> user = users.get(uid);
        String old = user.put(platform, id);
        if (old != null && !old.equals(id)) bindings.remove(key(platform, old));
        bindings.put(key(platform, id), uid);
        JSONObject body = ok();
        body.put("Uid", uid);
        return Answer.ok(body);
    }

    private Answer unbind(String sessionToken, String platform) {
        String uid = sessionToken == null ? null : sessionTokens.get(sessionToken);
        if (uid == null) return Answer.gateway("230", "session token invalid");
        if (isEmpty(platform)) return stat(STAT_PARAM, "missing UidType");
        String id = users.get(uid).remove(platform);
        if (id == null) return stat(STAT_NOT_BOUND, "not bound");
        bindings.remove(key(platform, id));
        return Answer.ok(ok());
    }

    private Answer bindingList(String sessionToken) {
        String uid = sessionToken == null ? null : sessionTokens.get(sessionToken);
        if (uid == null) return Answer.gateway("230", "session token invalid");
        JSONObject body = ok();
        body.put("BindingList", new JSONArray(new java.util.ArrayList<>(users.get(uid).keySet())));
        return Answer.ok(body);
    }

    private String newUser(String platform, String id) {
        String uid = String.valueOf(nextUid++);
        Map<String, String> user = new LinkedHashMap<>();
        user.put(platform, id);
        users.put(uid, user);
        bindings.put(key(platform, id), uid);
        return uid;
    }

    /** Issues a session token (and a refresh token unless one is given) for uid. */
    private Answer issueTokens(String uid, String refreshToken) {
        if (refreshToken == null) {
            refreshToken = randomHex(16);
            refreshTokens.put(refreshToken, uid);
        }
        String session = randomHex(16);
        sessionTokens.put(session, uid);
        JSONObject body = ok();
        body.put("Uid", uid);
        body.put("RefreshToken", refreshToken);
        body.put("SessionToken", session);
        return Answer.ok(body, session);
    }

    private static JSONObject ok() {
        JSONObject body = new JSONObject(true);
        body.put("Stat", 0);
        body.put("Info", "ok");
        return body;
    }

    private static Answer stat(int stat, String info) {
        JSONObject body = new JSONObject(true);
        body.put("Stat", stat);
        body.put("Info", info);
        return Answer.ok(body);
    }

    private static String key(String platform, String id) {
        return platform + "\u0000" + id;
    }

    // ------------------------------------------------------------------ approute

    private Answer regionRoute() {
        JSONArray list = new JSONArray();
        for (String[] r : regions) {
            JSONObject item = new JSONObject(true);
            item.put("Region", r[0]);
            JSONArray ip = new JSONArray();
            ip.add("127.0.0.1");
            item.put("Ip", ip);
            JSONArray url = new JSONArray();
            url.add("127.0.0.1:" + port);
            item.put("Url", url);
            item.put("Port", String.valueOf(port));
            item.put("LogicalRegionId", r[1]);
            list.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("Region", regions[0][0]);
        data.put("Guide", regions[0][0]);
        data.put("RegionRouteData", list);
        JSONObject body = new JSONObject(true);
        body.put("Code", 0);
        body.put("Data", data);
        return Answer.ok(body);
    }

    /** Gw-Key is the app key followed by the region id. */
    private Answer retailInfo(String gwKey) {
        JSONObject data = new JSONObject(true);
        data.put("GwKey", gwKey);
        String regionId = "";
        String regionName = "";
        if (gwKey != null) {
            for (String[] r : regions) {
                if (gwKey.endsWith(r[1])) {
                    regionId = r[1];
                    regionName = r[0];
                }
            }
        }
        data.put("LogicalRegionId", regionId);
        data.put("Region", regionName);
        JSONObject body = new JSONObject(true);
        body.put("Code", 0);
        body.put("Data", data);
        return Answer.ok(body);
    }

    // ------------------------------------------------------------------ translation, logs, ads

    /** No translator here: the answer marks the content with the language asked for. */
    private Answer translation(JSONObject req) {
        String content = req.getString("content");
        String language = req.getString("language");
        JSONObject body = new JSONObject(true);
        if (isEmpty(content) || isEmpty(language)) {
            body.put("code", 1);
            body.put("info", "missing content or language");
            return Answer.ok(body);
        }
        JSONObject data = new JSONObject(true);
        data.put("aim_content", "[" + language + "] " + content);
        data.put("src_lang", req.getString("srclang"));
        body.put("code", 0);
        body.put("info", "ok");
        body.put("data", data.toJSONString());
        return Answer.ok(body);
    }

    private Answer adtrace(String event, JSONObject req) {
        JSONObject data = new JSONObject(true);
        data.put("event", event);
        data.put("fields", req.size());
        JSONObject body = new JSONObject(true);
        body.put("code", 0);
        body.put("info", "ok");
        body.put("data", data);
        return Answer.ok(body);
    }

    private Answer sdkerr(String text) {
        sdkerrBodies.add(text);
        JSONObject body = new JSONObject(true);
        body.put("code", 0);
        body.put("info", "received " + text.length() + " chars");
        return Answer.ok(body);
    }

    // ------------------------------------------------------------------ orders

    private Answer thirdpartcenter(String path, JSONObject req) {
        JSONObject body = new JSONObject(true);
        JSONObject data = new JSONObject(true);
        if ("order/CreateOrder".equals(path)) {
            if (isEmpty(req.getString("pay_id")) && isEmpty(req.getString("product_id"))) {
                body.put("code", 1);
                body.put("info", "missing pay_id");
                return Answer.ok(body);
            }
            String orderId = newOrder(req);
            data.put("order_id", orderId);
        } else if ("sync/UpdateSp".equals(path)) {
            String orderId = req.getString("order_id");
            JSONObject order = orderId == null ? null : orders.get(orderId);
            if (order == null) {
                body.put("code", 2);
                body.put("info", "no such order");
                return Answer.ok(body);
            }
            order.put("sp_amount", req.getString("sp_amount"));
            order.put("sp_currency", req.getString("sp_currency"));
            data.put("order_id", orderId);
        } else {
            // consume check ("sync/..."): the order named in the receipt, or a new one
            data.put("order_id", orderFromReceipt(req.getString("receipt"), req));
        }
        body.put("code", 0);
        body.put("info", "ok");
        body.put("data", data);
        return Answer.ok(body);
    }

    /** The old pay center takes a form body: receipt=...&sign=... */
    private Answer transcenter(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JSONObject body = new JSONObject(true);
        if (isEmpty(fields.get("receipt"))) {
            body.put("errCode", "1");
            body.put("msg", "missing receipt");
            return Answer.ok(body);
        }
        JSONObject req = new JSONObject();
        req.putAll(fields);
        JSONObject data = new JSONObject(true);
        data.put("order_id", orderFromReceipt(fields.get("receipt"), req));
        body.put("errCode", "0");
        body.put("msg", "ok");
        body.put("data", data);
        return Answer.ok(body);
    }

    private String orderFromReceipt(String receipt, JSONObject req) {
        JSONObject r = receipt == null ? new JSONObject() : parse(receipt);
        for (String k : new String[]{"order_id", "orderId", "developerPayload"}) {
            String v = r.getString(k);
            if (!isEmpty(v) && orders.containsKey(v)) return v;
        }
        return newOrder(req);
    }

    private String newOrder(JSONObject req) {
        String orderId = "SO" + String.format("%08d", nextOrder++);
        orders.put(orderId, new JSONObject(req));
        return orderId;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
