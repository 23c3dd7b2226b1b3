/*
 * Contract for a cloud game module; init and execute answer through CloudCallBack, and the other
 * methods report state and identifiers.
 */
package com.netease.mpay.plugin;

import android.content.Context;

import org.json.JSONObject;

public interface CloudGame {
    // 是否开启
    boolean isEnable();
    // 获取设备码
    String getDeviceInfo();
    // 获取Key
    String getKey();
    // 获取SDK版本
    String getVersion();
    // 执行命令
    boolean execute(Context context, int cmd, JSONObject extra, CloudCallBack callBack);
    // 初始化
    void init(Context context, CloudCallBack callBack);
}
