/*
 * Network and tracking hook for the OCR kit, which BankCardResultActivity passes to ModelCopyTask
 * by class. call posts the kit's parameters to the given URL through the SDK's HttpClient, tagged
 * with callChannel EPAYSDK. dataCollect turns the kit's tracking events into SDK data points.
 */
package com.netease.epay.sdk.ocr.net;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.ocrkit.open.BizNetCaller;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.Map;

import org.json.JSONObject;

public class OcrBillRequest implements BizNetCaller {
    public OcrBillRequest() {
    }

    @Override
    public void call(FragmentActivity fragmentActivity, String url, Map params) {
        JSONObject req = null;
        // req stays null when params is null or empty, so only a non-empty map is copied into the
        // request body.
        if (params != null && params.size() > 0){
            req = new JSONObject(params);
        }
        LogicUtil.jsonPut(req, "callChannel", "EPAYSDK");
        HttpClient.startRequest(url,
                new JsonBuilder().build(req),
                false,
                fragmentActivity,
                new NetCallback<Object>() {
                    // The response is not read here.
                    @Override
                    public void success(FragmentActivity activity, Object netObj) {
                    }
                },
                false);
    }


    @Override
    public void dataCollect(String type, String page, String action, Map<String, String> extra) {
        DataPointWrapper wrapper = new SdkDataPointWrapper();
        // type, page and action become category, event id and label, and every point carries
        // bizType 内嵌epaysdk.
        wrapper
                .category(type)
                .eventId(page)
                .label(action)
                .attrs(extra)
                .appendAttrs("bizType", "内嵌epaysdk");
        DataCollect.append(wrapper.build());
    }


}
