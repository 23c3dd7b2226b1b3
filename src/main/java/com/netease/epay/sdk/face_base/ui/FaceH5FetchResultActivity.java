/*
 * Opened after the H5 face page ends. It fetches the detection result using the faceH5
 * controller's body, uuid and verifyId, reports the outcome to that controller and finishes.
 * Success marks the controller and reports 000000 with the success string; an unhandled failure
 * reports the server code and message.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.FaceH5Controller;

/**
 * 人脸h5结束后拉取人脸结果，并将结果回调给controller
 */
public class FaceH5FetchResultActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        fetchFaceResult();
    }


    private void fetchFaceResult() {
        FaceH5Controller controller = getFaceController();
        WebankBiz.fetchFaceResult(this, controller.getDataForFace(), controller.getBizType()
                , controller.uuid, controller.verifyId, new NetCallback<FetchFaceResultResp>() {
                    @Override
                    public void success(FragmentActivity fragmentActivity, FetchFaceResultResp fetchFaceResultResp) {
                        // The flag is set before closeFaceController, so it is already true when
                        // deal runs.
                        controller.isFaceFetchSuccess = true;
                        closeFaceController("000000", fragmentActivity.getResources().getString(R.string.epaysdk_face_succ));
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse response) {
                        closeFaceController(response.retcode, response.retdesc);
                    }
                });
    }

    private FaceH5Controller getFaceController() {
        // Returns whatever the router holds under faceH5, cast; only closeFaceController checks it
        // for null.
        return (FaceH5Controller) ControllerRouter.getController("faceH5");
    }

    protected void closeFaceController(String code, String msg) {
        // As in the base activity, the screen finishes before the result is reported.
        finish();
        FaceH5Controller controller = getFaceController();
        if (controller != null) {
            // Only a 000000 result carries this activity in the event; other codes pass null.
            BaseEvent event = new BaseEvent(code, msg, "000000".equals(code) ? this : null);
            controller.deal(event);
        }

    }
}
