/*
 * Data bean for one region's routing answer, holding a region name, a guide string and its route
 * items; the JSONField names map the capitalized JSON keys onto these fields.
 */
package com.dc.angry.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 区域路由数据
 */
public class RegionRouteData {
  @JSONField(name = "Region")
  private String region;
  @JSONField(name = "Guide")
  private String guide;
  @JSONField(name = "RegionRouteData")
  private List<RouteItemData> routeList = new ArrayList<>();

  public List<RouteItemData> getRouteList() {
    return routeList;
  }

  public void setRouteList(List<RouteItemData> routeList) {
    this.routeList = routeList;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getGuide() {
    return guide;
  }

  public void setGuide(String guide) {
    this.guide = guide;
  }
}
