/*
 * Carries one face-verification session's inputs, read from the bus JSON, and builds the request
 * body shared by the face requests. The activities call getDataForFace for each request and end by
 * passing a BaseEvent to deal. deal either exits the SDK or hands the result to the caller's
 * callback. verifyId starts unset and is filled in by the upload step before the result is
 * fetched.
 */
package com.netease.epay.sdk.face_base.controller;

import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFaceController extends BaseController {

    protected boolean getFaceMainInfo = false;
    protected String bizType;
    public String uuid;
    public String sceneType;
    protected String quickPayId;
    protected String certNo;
    public String trueName;
    public String bindAccountId;
    public boolean isSupportChangeWay;//人脸是否支持切换方式
    public boolean isShowClose;//人脸是否有关闭按钮
    public String verifyId;

    /**
     * bizType is read with getString, so a bus without it throws JSONException; the other keys use
     * opt methods and fall back to empty strings or false. Note that the uuid comes from the
     * upper-case key UUID.
     */
    public BaseFaceController(JSONObject bus, ControllerCallback callback) throws JSONException {
        super(bus, callback);
        bizType = bus.getString("bizType");
        uuid = bus.optString("UUID");
        getFaceMainInfo = bus.optBoolean("getFaceMainInfo");
        sceneType = bus.optString("sceneType");
        quickPayId = bus.optString("quickPayId");
        certNo = bus.optString("certNo");
        trueName = bus.optString("trueName");
        bindAccountId = bus.optString("bindAccountId");
        isSupportChangeWay = bus.optBoolean("isSupportChangeWay");
        isShowClose = bus.optBoolean("isShowClose");
    }

    public String getBizType() {
        return bizType;
    }

    @Override
    public void deal(BaseEvent event) {
        if (event.isSuccess) {
            if (!"verify".equals(bizType)) {
                ToastResult.makeToast(event.activity, true, "验证成功").show();
            }
        }

        if (callback == null) {
            if (!TextUtils.isEmpty(verifyId)) {//返回verifyId
                event.obj = verifyId;
            }
            exitSDK(event);
        } else {
            JSONObject data = null;
            if (!TextUtils.isEmpty(verifyId)) {//通过回调返回verifyId
                data = new JSONObject();
                try {
                    data.put("verifyId", verifyId);
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0205_P");
                }
            }
            exitByCallBack(new ControllerResult(event.code, event.msg, data, event.activity));
        }
    }

    public JSONObject getDataForFace() {
        JSONObject jsonObject = new JsonBuilder().build();
        // Identity fields are added only when a scene type is set and checkUnidentified accepts
        // it; quickPayId is added independently of the scene.
        if (!TextUtils.isEmpty(sceneType)) {
            LogicUtil.jsonPut(jsonObject, "sceneType", sceneType);
            if (checkUnidentified()) {//如果未实名，则使用身份三要素
                // certNo, trueName and bindAccount are each AES-encoded with a key derived from
                // the top bus, then Base64-encoded. If encoding throws, the exception is caught
                // and the body is returned without the fields not yet added.
                String aesKey = DigestUtil.getAesKey(ControllerRouter.getTopBus());
                try {
                    //身份信息和绑定账户号均AES加密后传给后台
                    addIdentityInfo(jsonObject, aesKey);
                    if (!TextUtils.isEmpty(bindAccountId)) {
                        LogicUtil.jsonPut(jsonObject, "bindAccount", SdkBase64.encode(AES.encode(bindAccountId, aesKey)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(quickPayId)) {
            LogicUtil.jsonPut(jsonObject, "quickPayId", quickPayId);
        }
        return jsonObject;
    }

    private void addIdentityInfo(JSONObject jsonObject, String aesKey) {
        // Both values must be non-empty, otherwise neither is sent.
        if (!TextUtils.isEmpty(certNo) && !TextUtils.isEmpty(trueName)) {
            LogicUtil.jsonPut(jsonObject, "certNo", SdkBase64.encode(AES.encode(certNo, aesKey)));
            LogicUtil.jsonPut(jsonObject, "trueName", SdkBase64.encode(AES.encode(trueName, aesKey)));
        }
    }

    /**
     * These are the scenes where the caller supplies the identity itself; goNext then skips the
     * identity lookup and uses trueName directly.
     */
    public boolean checkUnidentified() {
        return "authBind".equals(sceneType)
                || "unverified_identityInParam".equals(sceneType)
                || "platform_identityInParam".equals(sceneType);
    }

    public boolean checkMusicRealName() {
        return "verified_inGateSign".equals(sceneType)
                || "faceVerify_inRealName".equals(sceneType);
    }
}
