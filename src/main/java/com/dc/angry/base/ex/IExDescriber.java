package com.dc.angry.base.ex;

import com.alibaba.fastjson.JSONObject;

/**
 * What an SDK exception reports about itself: its code, its message, its stack text and extra data.
 */
public interface IExDescriber {
    int getCode();

    String getDescriber();

    String getStack();

    JSONObject getExtra();
}
