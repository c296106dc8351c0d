/*
 * Route entry for one region, filled from JSON through the JSONField names, that can also pick its
 * fastest endpoint. seekBestOne pings every listed ip on the shared port and stores the winner in
 * bestIp and its time in minDelay, which the getters then expose.
 */
package com.dc.angry.gateway.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.utils.common.ConvertUtils;
import com.dc.angry.utils.ping.Ping;
import com.dc.angry.utils.ping.PingResult;

import java.util.List;

/**
 * @Description 路由item
 */
public class RouteItemData {
  @JSONField(name = "Region")
  private String region;
  @JSONField(name = "Ip")
  private List<String> ips;
  @JSONField(name = "Url")
  private List<String> urls;
  @JSONField(name = "Port")
  private String port;
  @JSONField(name = "LogicalRegionId")
  private String regionId;
  private String bestIp;
  /**
   * Starts at Integer.MAX_VALUE so the first reachable ping always wins; it is not reset between
   * seekBestOne calls, so a later call only replaces bestIp with a strictly faster ip.
   */
  private float minDelay = Integer.MAX_VALUE;

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public List<String> getIps() {
    return ips;
  }

  public void setIps(List<String> ips) {
    this.ips = ips;
  }

  public List<String> getUrls() {
    return urls;
  }

  public void setUrls(List<String> urls) {
    this.urls = urls;
  }

  public String getBestIp() {
    return ConvertUtils.notNull(bestIp);
  }

  public void setBestIp(String bestIp) {
    this.bestIp = bestIp;
  }

  public float getMinDelay() {
    return minDelay;
  }

  public void setMinDelay(float minDelay) {
    this.minDelay = minDelay;
  }

  public String getRegionId() {
    return regionId;
  }

  public void setRegionId(String regionId) {
    this.regionId = regionId;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public void seekBestOne() {
    PingResult lastResult = null;
    if (ips != null) {
      for (String ip : ips) {
        PingResult pingResult = Ping.easyPing(ip, port);
        if (pingResult == null) {
          continue;
        }
        pingResult.ip = ip;

        // The strict comparison keeps the earlier ip on ties: with a at 30, b at 20 and c at 20, b
        // is chosen with delay 20.
        if (pingResult.isReachable() && pingResult.timeTaken < getMinDelay()) {
          setBestIp(ip);
          setMinDelay(pingResult.timeTaken);
        }
        // Tracks the last ip that returned any result, reachable or not, for the fallback below;
        // an ip whose ping returns null is skipped entirely.
        lastResult = pingResult;
      }
    }

    // 没有可达的ip时，退而使用最后一次ping到的结果
    if (lastResult != null && TextUtils.isEmpty(getBestIp())) {
      setBestIp(ConvertUtils.notNull(lastResult.ip));
      setMinDelay(lastResult.timeTaken);
    }
  }
}
