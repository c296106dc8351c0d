/*
 * Holds one gateway call's request and response together with the target host and port, and gives
 * each instance a per-cmdId sequence number when it is built. Callers fill it in through the
 * setters, and the response header map supplies the token, the gateway code and the success flag.
 * toJsonObject turns the whole exchange into an ordered JSON tree, parsing the request and
 * response bodies as JSON where possible and falling back to text.
 */
package com.dc.angry.gateway.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description 网络请求、返回内容
 */
public class NetEntireContext {
  private static final transient int _1M = 1024 * 1024;
  /**
   * Per-cmdId counters shared by all instances; SparseArray is not thread-safe, so it is only
   * touched while holding its own lock.
   */
  private transient static SparseArray<AtomicInteger> sIncreaseKeyMap = new SparseArray<>();
  /**
   * Text copy of the request body, read only by toJsonObject; it stays empty, or keeps its earlier
   * value, when setReqInfo receives a body of 1 MiB or more.
   */
  private transient String oriReqData = "";

  private String host = "";
  private String port ="";
  private RequestInfo reqInfo = new RequestInfo();
  private ResponseInfo rspInfo = new ResponseInfo();
  private transient int uniqueKey;

  /**
   * The key is unique only among contexts built with the same cmdId: the first two contexts for
   * cmdId 7 get 2 and 3, while the first context for cmdId 9 also gets 2.
   */
  public NetEntireContext(int cmdId) {
    AtomicInteger atomicInteger;
    synchronized (sIncreaseKeyMap) {
      atomicInteger = sIncreaseKeyMap.get(cmdId);
      if (atomicInteger == null) {
        atomicInteger = new AtomicInteger(1);
        sIncreaseKeyMap.put(cmdId, atomicInteger);
      }
    }
    // Incremented before reading, so the first key for a new cmdId is 2, not 1.
    uniqueKey = atomicInteger.incrementAndGet();
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public RequestInfo getReqInfo() {
    return reqInfo;
  }

  public boolean hasToken() {
    return !TextUtils.isEmpty(getToken());
  }

  public String getToken() {
    return rspInfo.getToken();
  }

  public void setReqInfo(RequestInfo reqInfo) {
    this.reqInfo = reqInfo;
    // Only bodies below 1 MiB (1048576 bytes) are turned into text for the JSON dump; a larger
    // body leaves oriReqData unchanged.
    if (reqInfo.data.length < _1M) {
      this.oriReqData = new String(reqInfo.data);
    }
  }

  public String getGwCode() {
    String gwCode = rspInfo.getCode();
    // A missing or empty Gw-Code header is reported as "-1", so callers never get an empty code.
    if (TextUtils.isEmpty(gwCode)) {
      return "-1";
    }
    return gwCode;
  }

  public ResponseInfo getRspInfo() {
    return rspInfo;
  }

  public void setRspInfo(ResponseInfo rspInfo) {
    this.rspInfo = rspInfo;
  }

  /**
   * 唯一的key值，而且也是根据cmdId作为扩展
   */
  public int getUniqueKey() {
    return uniqueKey;
  }

  public boolean isRespondOK() {
    return this.rspInfo.isNetSuccess();
  }

  /**
   * Returns the parsed JSON object when the stored text parses, otherwise the raw text, so the
   * dump shows either the structure or the original string.
   */
  private Object getOriReqData() {
    try {
      return JSON.parseObject(oriReqData, JSONObject.class);
    } catch (Exception e) {
      return oriReqData;
    }
  }

  private Object getOriRspData() {
    try {
      return JSON.parseObject(rspInfo.data, JSONObject.class);
    } catch (Exception e) {
      return new String(rspInfo.data);
    }
  }

  /**
   * Puts host, port and msgId at the top level, then nested req and rsp objects; JSONObject(true)
   * keeps keys in insertion order, and enum fields are written by name. Called before setReqInfo
   * or setRspInfo, it dumps the empty defaults.
   */
  public JSONObject toJsonObject() {
    JSONObject info = new JSONObject(true);
    JSONObject req = new JSONObject(true);
    JSONObject rsp = new JSONObject(true);

    info.put("host", host);
    info.put("port", port);
    info.put("msgId", getUniqueKey());
    req.put("servicePath", getReqInfo().servicePath);
    req.put("httpPath", getReqInfo().httpPath);
    req.put("compressMethod", getReqInfo().compressMethod.name());
    req.put("dataHandleType", getReqInfo().dataHandleType.name());
    req.put("header", getReqInfo().header);
    req.put("data", getOriReqData());
    info.put("req", req);

    rsp.put("compressMethod", getRspInfo().compressMethod.name());
    rsp.put("dataHandleType", getRspInfo().dataHandleType.name());
    rsp.put("header", getRspInfo().header);
    rsp.put("data", getOriRspData());
    info.put("rsp", rsp);
    return info;
  }

  /**
   * Pretty-printed text of toJsonObject.
   */
  public String toJsonString() {
    return JSON.toJSONString(toJsonObject(), true);
  }
}
