/*
 * Sends the two face-detection requests: uploading identity data before detection and fetching the
 * result after it. Each method writes its extra fields into the caller's JSON object, so the
 * passed object is changed, then starts the request with the given callback.
 */
package com.netease.epay.sdk.face.net;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;

import org.json.JSONObject;

public class WebankBiz {

    /**
     * 上传实名信息
     */
    public static void uploadIdentity(FragmentActivity context, JSONObject dataForFace
            , String bizType, String orderId
            , NetCallback netCallback) {
        LogicUtil.jsonPut(dataForFace, "faceDetectBizType", bizType);
        LogicUtil.jsonPut(dataForFace, "orderId", orderId);
        HttpClient.startRequest("upload_identity.data", dataForFace, false, context, netCallback, true);
    }

    /**
     * 获取人脸识别结果
     */
    public static void fetchFaceResult(FragmentActivity context, JSONObject dataForFace
            , String bizType, String uuid, String verifyId
            , NetCallback<FetchFaceResultResp> netCallback) {
        LogicUtil.jsonPut(dataForFace, "uuid", uuid);
        // The verify id goes out under the key orderNo; FaceH5TransparentActivity takes it from
        // the upload response's orderNo.
        LogicUtil.jsonPut(dataForFace, "orderNo", verifyId);
        LogicUtil.jsonPut(dataForFace, "faceDetectBizType", bizType);
        HttpClient.startRequest("fetch_face_result.data", dataForFace, false, context, netCallback, true);
    }
}
