/*
 * Mutable holder for one gateway response; Gw-Code, Gw-Token and Gw-Info are plain header lookups
 * that return null when the header is absent.
 */
package com.dc.angry.gateway.bean;

import com.alibaba.fastjson.JSON;
import com.dianchu.chaosgateway.MessageProtos;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ResponseInfo {
  public MessageProtos.CompressType compressMethod = MessageProtos.CompressType.NONE_COMPRESS;
  public MessageProtos.DataHandleType dataHandleType = MessageProtos.DataHandleType.NONE_HANDLE;
  public Map<String, String> header = new HashMap<>();
  public byte[] data = new byte[0];
  public boolean isOneWay = false;

  @NotNull
  @Override
  public String toString() {
    return JSON.toJSONString(this);
  }

  public String getCode() {
    return this.header.get("Gw-Code");
  }

  public String getToken() {
    return this.header.get("Gw-Token");
  }

  public String getInfo() {
    return this.header.get("Gw-Info");
  }

  /**
   * Success means Gw-Code is exactly "1"; a missing code or any other value counts as failure.
   */
  public boolean isNetSuccess() {
    return "1".equals(getCode());
  }
}
