package com.netease.epay.brick.ocrkit.open;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

/**
 * 业务侧上报接口
 */
public interface BizNetCaller {

    /**
     * 业务侧上报接口
     * @param fromMethod 从SDK侧获取
     * @param reqBody 从SDK侧获取
     * @param fa 触发上报的哪个Activity，SDK侧获取
     */
    void call(FragmentActivity fa, String fromMethod, Map reqBody);


    /**
     * Forwards a collection event; the SDK supplies the page and event ids and the key-value map.
     */
    void dataCollect(String pageId,String eventId,String clickPageId,Map<String,String> map);
}
