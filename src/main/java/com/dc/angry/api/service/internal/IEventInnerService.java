/*
 * Manages listeners that receive events as a string plus a JSON object: add one, remove one, or
 * clear all.
 */
package com.dc.angry.api.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.arch.action.Action2;

public interface IEventInnerService {
    void addEventListener(Action2<String, JSONObject> listener);

    void removeEventListener(Action2<String, JSONObject> listener);

    void clearListener();
}
